/*
 * Fires the detect-language and best-match actions through the host, then checks the result
 * variables that the helper service sends back when it finishes. `run` fixes the order: fire,
 * check code 3, start the queued service, then wait for the finish signal.
 */
package com.zenrotro.taskernow;

import static org.junit.Assert.*;

import android.os.Bundle;

import com.zenrotro.taskernow.services.HelperService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import actions.BestMatchHelper;
import actions.DetectLangHelper;
import standin.TaskerHost;

/** Detect language and best match, fired through FireReceiver and answered by HelperService. */
@RunWith(RobolectricTestRunner.class)
public class HelperServiceTest {

    /**
     * Each test gets its own host, so answers do not leak between tests.
     */
    private final TaskerHost host = new TaskerHost();

    private TaskerHost.Answer run(Bundle action) throws Exception {
        TaskerHost.Answer answer = host.fire(action, -1);
        // Both actions answer the fire with code 3 before any work is done.
        assertEquals(3, answer.code);
        // Starts the queued service and checks that it is `HelperService`; without this step no
        // finish signal would come.
        assertTrue(Android.startNextService().get() instanceof HelperService);
        host.awaitFinish(answer, 20000);
        return answer;
    }

    private static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @Test
    public void detectsTheLanguageAmongTheGivenOnes() throws Exception {
        ArrayList<String> langs = list("en", "es", "fr");
        TaskerHost.Answer english = run(DetectLangHelper.createBundle(Android.app(),
                "The weather is very nice today and we are going to the beach", langs));
        // Success gives finish code -1 with the chosen tag in %tnlang.
        assertEquals(Integer.valueOf(-1), english.finishCode);
        assertEquals("en", english.finishVariables.getString("%tnlang"));
        TaskerHost.Answer spanish = run(DetectLangHelper.createBundle(Android.app(),
                "Hoy hace muy buen tiempo y vamos a la playa con los amigos", langs));
        assertEquals("es", spanish.finishVariables.getString("%tnlang"));
    }

    @Test
    public void bestMatchRanksTheOptions() throws Exception {
        TaskerHost.Answer answer = run(BestMatchHelper.createBundle(Android.app(),
                "turn on the kitchen light", "garage door, kitchen light, , bedroom light"));
        assertEquals(Integer.valueOf(-1), answer.finishCode);
        ArrayList<String> best = answer.finishVariables.getStringArrayList("%tnbest");
        ArrayList<String> scores = answer.finishVariables.getStringArrayList("%tnscore");
        assertEquals(3, best.size());
        assertEquals("kitchen light", best.get(0));
        // 1 - 12 / 25 edits, rounded
        assertEquals("52", scores.get(0));
        // Scores come back sorted from best to worst.
        assertTrue(Integer.parseInt(scores.get(0)) > Integer.parseInt(scores.get(1)));
        assertTrue(Integer.parseInt(scores.get(1)) >= Integer.parseInt(scores.get(2)));
    }

    @Test
    public void inputsThatGiveNoResultFail() throws Exception {
        // Short English text with a single candidate gives finish code 2, and so do options that
        // are all blank.
        assertEquals(Integer.valueOf(2), run(DetectLangHelper.createBundle(Android.app(), "hello there", list("en"))).finishCode);
        assertEquals(Integer.valueOf(2), run(BestMatchHelper.createBundle(Android.app(), "kitchen", " , ")).finishCode);
    }
}
