/*
 * Base screen for configuring a plugin. Subclasses supply the settings Bundle, blurb, validity
 * check and optional variable names, and this class wraps them into the result Intent when the
 * screen finishes. onCreate scrubs the incoming Intent and Bundle, collects variable names for the
 * picker, then passes the stored Bundle to initPlugin. Leaving works only through the menu,
 * because back is ignored: save and home finish only while isValid holds, and don't-save marks the
 * screen cancelled so finish sets no result. bindButton links an image button to a text field so
 * that showHelp and insertText can put a picked variable into that field.
 */
package locale.plugin.ui;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zenrotro.taskernow.R;
import com.zenrotro.taskernow.ui.relvevantVariables.RelevantVariable;

import java.util.ArrayList;
import java.util.List;

import locale.plugin.api.PluginConfigurer;
import locale.plugin.tasker.PluginApi;
import locale.plugin.tasker.PluginApi.Variables;
import locale.plugin.title.PluginSubtitle;
import locale.plugin.ui.dialog.VariablePickerFragment;
import plugin.BundleScrubber;

public abstract class PluginActivity extends Activity implements VariablePickerFragment.Listener
{
    /**
     * Set only by the don't-save menu item, and makes finish skip building a result.
     */
    private boolean cancelled = false;
    private ArrayList<RelevantVariable> relevantVariables = new ArrayList<>();
    /**
     * Maps an image button id to the id of the text field it fills. textViews maps that field id
     * back to the EditText used by insertText.
     */
    private SparseIntArray buttonToTextIds = new SparseIntArray();
    private SparseArray<EditText>			textViews = new SparseArray<>();
    private PluginConfigurer configurer;

    /**
     * Creates the configurer through the class's no-argument constructor. Any exception leaves
     * configurer null.
     */
    public <T extends PluginConfigurer> PluginActivity(Class<T> manager) {
        try {
            configurer = manager.newInstance();
        }
        catch (Exception ignored) {
            configurer = null;
        }
    }

    protected abstract void initPlugin(Bundle savedInstanceState, Bundle bundle);
    protected abstract Bundle getBundle();
    public abstract boolean isValid();
    protected abstract String getBlurb();
    protected List<String> getVariableNames() {
        return null;
    }
    protected List<String> getLocalVariableNames() {
        return null;
    }
    protected int getRequestedTimeout() {
        return 0;
    }

    protected void inflateMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.twofortyfouram_locale_help_save_dontsave, menu);
    }
    protected boolean isDiscarded() {
        return cancelled;
    }
    protected boolean isBundleValid(Bundle bundle) {
        return configurer.validate(bundle);
    }

    /**
     * Cuts the blurb to the length set in a resource integer. With a limit of 60, a 75-character
     * blurb keeps its first 60 characters.
     */
    static String truncateBlurb(Context context, String blurb) {
        final int maximumBlurbLength = context.getResources().getInteger(R.integer.twofortyfouram_locale_maximum_blurb_length);
        if (blurb.length() > maximumBlurbLength)
            return blurb.substring(0, maximumBlurbLength);
        return blurb;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateSubtitle() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.setSubtitle(PluginSubtitle.getSubtitle(getApplicationContext(), getIntent(), getString(R.string.app_name)));
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setupHomeIcon() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null)
            return;
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Shows the calling app's icon. If that package can't be found, the action bar keeps its
        // own icon.
        try {
            actionBar.setIcon(getPackageManager().getApplicationIcon(getCallingPackage()));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setTitleFromCaller() {
        CharSequence callingPackageName = null;
        try {
            callingPackageName = getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(getCallingPackage(), 0));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (callingPackageName != null)
            setTitle(callingPackageName);
    }


    @Override
    public void insertText(int viewId, String text) {
        EditText textView = textViews.get(viewId);
        if (textView != null) {
            // getSelectionStart gives -1 when the field has no cursor, so the text then goes in at
            // the start.
            textView.getText().insert(Math.max(textView.getSelectionStart(), 0), text);
        }
    }

    protected void bindButton(ImageButton button, EditText text) {
        buttonToTextIds.put(button.getId(), text.getId());
        textViews.put(text.getId(),text);
    }

    @Override
    public void finish() {
        if (!isDiscarded()) {
            final String blurb = getBlurb();
            final Intent result = new Intent();
            final Bundle bundle = getBundle();
            // A null Bundle from the subclass finishes without calling setResult, which leaves the
            // default cancelled result.
            if (bundle == null) {
                super.finish();
                return;
            }
            result.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle);
            final String finalBlurb = truncateBlurb(this, blurb);

            // Local variable names go inside the plugin Bundle itself, unlike the names and
            // timeout added to the result intent below.
            if (Variables.supportsLocalVariables(this)) {
                List<String> localVars = getLocalVariableNames();
                if (localVars != null && localVars.size() > 0) {
                    Variables.setLocalVariableNames(bundle, localVars.toArray(new String[localVars.size()]));
                }
            }

            // Variable names and the requested timeout go on the result intent, and only when the
            // host's extras show it accepts them.
            if (PluginApi.hasVariableNames(getIntent().getExtras())) {
                List<String> vars = getVariableNames();
                if (vars != null && vars.size() > 0) {
                    PluginApi.setVariableNames(result, vars.toArray(new String[vars.size()]));
                }
            }
            if (Variables.hostSupportsSynchronousExecution(getIntent().getExtras())) {
                int timeout = getRequestedTimeout();
                // A timeout of 0, which is the default from getRequestedTimeout, requests nothing.
                if (timeout > 0) {
                    Variables.requestTimeoutMS(result, timeout);
                }
            }

            result.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", finalBlurb);

            setResult(RESULT_OK, result);
        }
        super.finish();
    }

    /**
     * Used for the home button. Unlike don't-save, it does nothing while the settings are invalid.
     */
    protected void tryFinish() {
        if (isValid())
            finish();
    }

    @Override
    public void onBackPressed() {
        // Intentionally ignored.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleFromCaller();
        // Both the Intent and its Bundle are scrubbed before any extra is read from them.
        BundleScrubber.scrub(getIntent());
        Bundle bundle = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        BundleScrubber.scrub(bundle);
        // The picker list is filled only when the host sent variable names: the host's names come
        // first, then the names from the global_variables array.
        if (PluginApi.hasVariableNames(getIntent().getExtras())) {
            String[] names = PluginApi.getVariableNames(getIntent().getExtras());
            if (names != null)
                for (String name : names) {
                    relevantVariables.add(new RelevantVariable(name, name));
                }
            for (String name : getResources().getStringArray(R.array.global_variables)) {
                relevantVariables.add(new RelevantVariable(name, name));
            }
        }
        initPlugin(savedInstanceState, bundle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        inflateMenu(menu);
        // The subtitle and home icon are set when the options menu is built, not in onCreate.
        updateSubtitle();
        setupHomeIcon();
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        final int id = item.getItemId();
        if (android.R.id.home == id) {
            tryFinish();
            return true;
        } else if (R.id.twofortyfouram_locale_menu_dontsave == id) {
            cancelled = true;
            finish();
            return true;
        } else if (R.id.twofortyfouram_locale_menu_save == id) {
            if (isValid())
                finish();
            return true;
        } else {
            return onOtherMenuItem(item);
        }
    }

    protected boolean onOtherMenuItem(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    protected void showHelp(int viewId) {
        // SparseIntArray returns 0 for a button id that was never bound, so no picker opens for
        // that button.
        int textId = buttonToTextIds.get(viewId);
        if (textId != 0) {
            VariablePickerFragment.newInstance(textId, relevantVariables).show(getFragmentManager(), VariablePickerFragment.TAG);
        }
    }
}
