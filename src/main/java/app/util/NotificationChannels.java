/*
 * Registers the app's notification channels with the system on API 26 and later, with the
 * ChannelSpec enum as the single table of ids, string resources, importance and optional badge,
 * light, vibration and sound. createChannel builds one channel with all its optional settings but
 * leaves an id that already exists untouched. createAllChannels walks every spec and creates
 * missing channels with name and description only, or re-registers existing ones to refresh their
 * localized text. Both return silently below API 26 or when the notification service is
 * unavailable.
 */
package app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.zenrotro.taskernow.R;

public class NotificationChannels {

    public static void createChannel(Context context, ChannelSpec channel) {
        // NotificationChannel and the related manager calls exist only from API 26, so earlier
        // releases return before touching them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        // Looking up by id first means a second call for the same spec does nothing, so settings
        // on an existing channel are never overwritten here.
        NotificationChannel existingChannel = notificationManager.getNotificationChannel(channel.getId());
        if (existingChannel == null) {
            // Create the channel since it doesn't already exist
            NotificationChannel newChannel =
                    new NotificationChannel(channel.getId(), channel.getName(context), channel.getImportance());
            newChannel.setDescription(channel.getDescription(context));
            newChannel.setShowBadge(channel.getShowBadge());
            // Set vibration if supplied.
            if (channel.getVibrationPattern() != null) {
                // Vibration is enabled only together with a pattern; a null pattern, which every
                // current spec has, leaves both at the channel defaults.
                newChannel.setVibrationPattern(channel.getVibrationPattern());
                newChannel.enableVibration(true);
            }
            // Set light if supplied
            if (channel.getLightColor() != Color.TRANSPARENT) {
                // Color.TRANSPARENT serves as the no-light marker, so a spec cannot ask for a
                // transparent light; any other color switches lights on with that color.
                newChannel.enableLights(true);
                newChannel.setLightColor(channel.getLightColor());
            }
            // Set sound if supplied
            if (channel.getSound() != null) {
                // The sound is tagged with notification usage; specs without a Uri keep the system
                // default sound.
                AudioAttributes aa = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                newChannel.setSound(channel.getSound(), aa);
            }
            notificationManager.createNotificationChannel(newChannel);
        }
    }

    public static void createAllChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        for (ChannelSpec channel : ChannelSpec.values()) {
            // On this path importance is used only for new channels; badge, light, vibration and
            // sound from the spec are not applied.
            NotificationChannel existingChannel = notificationManager.getNotificationChannel(channel.getId());
            if (existingChannel == null) {
                NotificationChannel newChannel =
                        new NotificationChannel(channel.getId(), channel.getName(context), channel.getImportance());
                newChannel.setDescription(channel.getDescription(context));
                notificationManager.createNotificationChannel(newChannel);
            } else {
                // Passing an existing channel back to createNotificationChannel updates its name
                // and description, so the text follows the current locale after a language change.
                existingChannel.setName(channel.getName(context));
                existingChannel.setDescription(channel.getDescription(context));
                notificationManager.createNotificationChannel(existingChannel);
            }
        }
    }

    /**
     * There are two aspects to these IDs. The first is the actual string we use internally to
     * represent it. This is given by the getId method.
     *
     * The second aspect is the user-facing name, given by the getName method.
     */
    public enum ChannelSpec {
        /**
         * Each constant's first argument is the channel id stored by the system; the two resource
         * ids supply the name and description shown to the user.
         */
        PERM_CHANNEL("permission_channel",
                R.string.perm_channel,
                R.string.perm_channel_desc,
                NotificationManager.IMPORTANCE_HIGH,
                true),
        /**
         * Uses the name resource for its description too, and points its sound at a raw resource
         * through the android.resource scheme with the resource's numeric id.
         */
        WEAR("wear_channel",
                R.string.wear_channel,
                R.string.wear_channel,
                NotificationManager.IMPORTANCE_MIN,
                false,
                Color.TRANSPARENT,
                null,
                Uri.parse("android.resource://com.zenrotro.taskernow/" + R.raw.notification_sound)),
        ONGOING("ongoing_channel",
                R.string.ongoing_channel,
                R.string.ongoing_channel_desc,
                NotificationManager.IMPORTANCE_MIN,
                false),
        /**
         * Like WEAR, it carries the bundled raw sound and no light or vibration, but at high
         * importance.
         */
        RECOGNITION("recognition_channel",
                R.string.recognize,
                R.string.recognize_channel_desc,
                NotificationManager.IMPORTANCE_HIGH,
                false,
                Color.TRANSPARENT,
                null,
                Uri.parse("android.resource://com.zenrotro.taskernow/" + R.raw.notification_sound));



        private String channelId;
        private int nameResId;
        private int descResId;
        private int importance;
        private boolean showBadge;
        /**
         * Color.TRANSPARENT here means no light.
         */
        private int lightColor;
        /**
         * Null means the channel keeps its default vibration; the same holds for a null sound.
         */
        private long[] vibrationPattern;
        private Uri sound;

        // For when all we have to tweak is the importance and badge
        ChannelSpec(String id, int name, int desc, int importance, boolean badge) {
            // Short form for specs with no light, vibration or sound.
            this.channelId = id;
            this.nameResId = name;
            this.descResId = desc;
            this.importance = importance;
            this.showBadge = badge;
            this.lightColor = Color.TRANSPARENT;
            this.vibrationPattern = null;
            this.sound = null;
        }
        // To use with fancier stuff
        ChannelSpec(String id, int name, int desc, int importance, boolean badge,
                int lightColor, long[] vibrationPattern, Uri sound) {
            this.channelId = id;
            this.nameResId = name;
            this.descResId = desc;
            this.importance = importance;
            this.showBadge = badge;
            this.lightColor = lightColor;
            this.vibrationPattern = vibrationPattern;
            this.sound = sound;
        }

        public int getLightColor() {
            return lightColor;
        }

        /**
         * Resolved through the given context on each call, so the string matches that context's
         * current locale.
         */
        public String getDescription(Context context) {
            return context.getString(this.descResId);
        }

        public String getId() {
            return this.channelId;
        }

        public String getName(Context context) {
            return context.getString(this.nameResId);
        }

        public int getImportance() {
            return importance;
        }

        public boolean getShowBadge() {
            return this.showBadge;
        }

        public Uri getSound() {
            return this.sound;
        }

        public long[] getVibrationPattern() {
            return this.vibrationPattern;
        }
    }
}
