/*
 * Decides whether an incoming push is meant for the current user and, if so, posts a system
 * notification. Tapping the notification opens an activity with the title, message, link and link
 * type as extras. A push is meant for the user when targetUserId is "0", when the user's uid
 * appears in usersJson, or when targetUserId equals the user's id. With the chand_shahre flag set,
 * a store id can narrow the audience by city. A push with a picture goes through ImageTask, which
 * downloads the image off the main thread and posts a big-picture notification that opens Home.
 * Any other push posts a big-text notification at once that opens the given activity class. Both
 * paths fill the shared builder field and then call showNotification, which posts on channel
 * "10001" under a random id.
 */
package app.ui;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.drawer.AppHelper;
import quavedor.net.app.Home;
import quavedor.net.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {
    private Context context;
    /**
     * Must be set before sendNotification, which calls equals on it. "0" addresses every user.
     */
    public String targetUserId;
    /**
     * Shared by both paths; each path assigns a new builder just before calling showNotification.
     */
    private NotificationCompat.Builder builder;
    private String link;
    private String linkType;
    private NotificationManager notificationManager;
    /**
     * Expected to be a JSON array of objects with a "uid" key; sendNotification rewrites this
     * field in place when it wraps the array.
     */
    public String usersJson;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    private void showNotification() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O onward a notification is shown only through a channel, so the channel is
        // created here with the same id the builder uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("10001", "NOTIFICATION_CHANNEL_NAME", importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            builder.setChannelId("10001");
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Random random = new Random();
        // A random id makes two pushes almost never share an id, so a new notification stacks
        // beside earlier ones instead of replacing them.
        int notificationId = random.nextInt();
        notificationManager.notify(notificationId, builder.build());
    }


    public void sendNotification(String title, String message, String picture, String link, String linkType, Class<?> type, String storeId) {
        // These are stored on the helper so that ImageTask can copy them when it is created.
        this.link = link;
        this.linkType = linkType;

        Boolean inUserList = false;
        Boolean meantForUser = false;

        // The uid list and the direct-target check at the end both compare against this id.
        String userId = AppHelper.getUserId(context);

        if (usersJson != null) {
            try {
                // Wrap the users array so it can be parsed as an object
                usersJson = "{\"users\":" + usersJson + "}";
                JSONObject users = new JSONObject(usersJson);
                JSONArray array = users.optJSONArray("users");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject user = array.optJSONObject(i);
                        String uid = user.optString("uid");

                        // The first matching uid ends the scan; any later entries are not read.
                        if (uid.equals(userId)) {
                            inUserList = true;
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Example: targetUserId "0" marks the push as meant for the user even without a list;
        // targetUserId "42" with no list match leaves it false here.
        if (inUserList || targetUserId.equals("0")) {
            meantForUser = true;
        }

        // With the chand_shahre flag on, a notification that carries a store id other than "0"
        // is shown only to users whose chosen city is that id.
        if (context.getResources().getBoolean(R.bool.chand_shahre) && storeId != null && !storeId.equals("0")) {
            SettingsStore settingsStore = new SettingsStore(context);
            // The city rule replaces the result above in both directions: a broadcast with storeId
            // "7" reaches only users whose cityId is "7". The next check still admits a push whose
            // targetUserId is this user's id.
            meantForUser = settingsStore.cityId.equals(storeId);
        }

        if (meantForUser || targetUserId.equals(AppHelper.getUserId(context))) {


            // Only a picture string of four or more characters is treated as an image address;
            // shorter values take the text-only path.
            if (picture != null && picture.length() > 3) {
                // The task copies link and linkType from the fields when it is created, which is
                // just after they were set above.
                new ImageTask(context, title, message, picture).execute();
            } else {
                Intent intent = new Intent(context, type);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("onvan", title);
                intent.putExtra("message", message);
                intent.putExtra("link", link);
                intent.putExtra("linktype", linkType);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


                TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
                // addParentStack places the declared parent activities of type below the target,
                // so Back from the opened screen leads to them.
                taskStackBuilder.addParentStack(type);
                taskStackBuilder.addNextIntent(intent);
                Random random = new Random();

                // PendingIntents that differ only in their extras count as the same intent, so a
                // random request code keeps FLAG_UPDATE_CURRENT from rewriting the extras of an
                // earlier notification.
                PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(random.nextInt(), PendingIntent.FLAG_UPDATE_CURRENT);

                // The channel id matches the one that showNotification creates.
                builder = new NotificationCompat.Builder(context, "10001");
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                        .setContentIntent(pendingIntent)
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setContentText(message)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setContentIntent(pendingIntent);

                showNotification();
            }
        }
    }

    /**
     * This is an inner class so it can fill the helper's builder and call showNotification once
     * the image arrives.
     */
    public class ImageTask extends AsyncTask<String, Void, Bitmap> {
        private Context context;
        private String title;
        private String message;
        private String imageUrl;
        /**
         * These initializers run when the task is constructed, which captures the helper's link
         * values at that moment.
         */
        private String link = NotificationHelper.this.link, linkType = NotificationHelper.this.linkType;

        public ImageTask(Context context, String title, String message, String imageUrl) {
            this.context = context;
            this.title = title;
            this.message = message;
            this.imageUrl = imageUrl;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                URL url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                connection.disconnect();
                return bitmap;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // sendNotification starts this task only for a push meant for this user (by id, user
            // list or store rule), so it is posted as it is. link and linkType are this task's own
            // copies, taken when it started, so a later push can't change them.
            Intent intent = new Intent(context, Home.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("onvan", title);
            intent.putExtra("message", message);
            intent.putExtra("link", link);
            intent.putExtra("linktype", linkType);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            // Unlike the text-only path, this path always opens Home, whatever activity class was
            // passed to sendNotification.
            taskStackBuilder.addParentStack(Home.class);
            taskStackBuilder.addNextIntent(intent);
            Random random = new Random();

            PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(random.nextInt(), PendingIntent.FLAG_UPDATE_CURRENT);

            // This replaces whatever builder the helper holds, so the notification posted next is
            // this one.
            builder = new NotificationCompat.Builder(context, "10001");
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));


            showNotification();
        }
    }
}
