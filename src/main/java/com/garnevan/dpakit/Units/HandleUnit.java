/*
 * Static helpers grouped in nested classes that the app calls from anywhere. SetActivityParams
 * stores screen size and density in static fields that dialogs later read to size themselves, so
 * it must run first. HandleApplication owns one string preferences file and one process-wide
 * progress dialog, and HandleSounds reads the MUSIC and SOUND keys of that same file. The
 * remaining classes wrap JSON bodies, number formatting, raw SQL, Base64 images, view animations,
 * an asynchronous settings request answered on the main thread, and a reflective swap of the
 * default fonts.
 */
package com.garnevan.dpakit.Units;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.garnevan.dpakit.Models.AppSettings;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HandleUnit {

    public static Activity currentActivity;
    // screen width / height in pixels, and the dp -> px factor
    public static int xdpi, ydpi;
    public static float DisplayDensityDpi;

    public static class HandleApplication {

        /**
         * Both fields are shared by every caller in the process. progressActivity records the
         * dialog's owner so that ShowProgressDialog can tell a repeat call from a new screen.
         */
        private static ProgressDialog progressDialog;
        private static Activity progressActivity;

        /**
         * The method sets the layout first and then reads the metrics, so each activity that calls
         * it refreshes the shared values. widthPixels follows the current orientation: a 1080 x
         * 2400 phone gives xdpi 1080 and ydpi 2400 in portrait, and the reverse in landscape until
         * the next call. A density of 2.75 means 1 dp is 2.75 px.
         */
        public static Context SetActivityParams(Activity activity, int layout, boolean flag) {
            activity.setContentView(layout);
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            xdpi = metrics.widthPixels;
            ydpi = metrics.heightPixels;
            DisplayDensityDpi = metrics.density;
            return activity;
        }

        private static SharedPreferences preferences(Context ctx) {
            // The file name is the package name plus "_preferences", the same name the default
            // shared preferences use, so both read the same values.
            return ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        }

        public static void SavePreferences(Context ctx, String key, String value) {
            // apply() updates memory at once and writes to disk later, so a LoadPreferences right
            // after sees the new value.
            preferences(ctx).edit().putString(key, value).apply();
        }

        public static String LoadPreferences(Context ctx, String key) {
            // A missing key returns the given default rather than null, so callers can call equals
            // on the result directly.
            return preferences(ctx).getString(key, "");
        }

        // one progress dialog an activity: the one showing stays
        public static void ShowProgressDialog(Activity activity) {
            // If this activity's dialog is still showing, it is kept. Otherwise any older dialog,
            // possibly on another activity, is closed first. The new dialog is not cancelable, so
            // only CloseProgressDialog removes it.
            if (progressDialog != null && progressDialog.isShowing() && progressActivity == activity)
                return;
            CloseProgressDialog();
            progressActivity = activity;
            progressDialog = ProgressDialog.show(activity, null, null, true, false);
        }

        public static void CloseProgressDialog() {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // progressActivity is not reset here; the early-return test in ShowProgressDialog also
            // needs a non-null dialog, so the old value has no effect.
            progressDialog = null;
        }

        public static View FindViewByName(Activity activity, String idName, View parent) {
            int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
            return parent.findViewById(id);
        }

        public static void CloseSoftKeypad(Activity activity, View view) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        public static String CreateRandomNumber() {
            return CreateRandomNumber(10);
        }

        /**
         * Each digit is drawn 0-9 on its own, so leading zeros are kept: 4 digits can give "0071".
         * The result is a String of exactly that many characters.
         */
        public static String CreateRandomNumber(int digits) {
            Random random = new Random();
            StringBuilder number = new StringBuilder();
            for (int i = 0; i < digits; i++)
                number.append(random.nextInt(10));
            return number.toString();
        }

        public static void ToastMessage(Activity activity, String text) {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static class HandleString {

        private static final String[] ORDINALS = {"اول", "دوم", "سوم", "چهارم", "پنجم", "ششم", "هفتم", "هشتم", "نهم", "دهم"};

        // JSON body of the server calls: {"keys[i]": "values[i]", ...}
        public static String CreateInputJSON(String[] keys, String[] values) {
            // keys[i] pairs with values[i]. Fewer values than keys throws
            // ArrayIndexOutOfBoundsException, and extra values are ignored. A repeated key keeps
            // its last value. Example: {"mode","userid"} with {"SET_PREDICTION","42"} gives
            // {"mode":"SET_PREDICTION","userid":"42"}.
            JsonObject json = new JsonObject();
            for (int i = 0; i < keys.length; i++)
                json.addProperty(keys[i], values[i]);
            return json.toString();
        }

        public static String ifNull(String value, String defaultValue) {
            return value == null ? defaultValue : value;
        }

        public static String if1Char(String s) {
            // A one-character string gets a leading zero, e.g. "7" becomes "07"; "12" and longer
            // strings pass unchanged.
            return s.length() == 1 ? "0" + s : s;
        }

        public static String SetThousandSeparator(String number) {
            // The text is parsed to long and grouped under Locale.US, so the output uses Latin
            // digits and ',' whatever the device locale: "1234567" gives "1,234,567" and "-1500"
            // gives "-1,500". A separator or any other non-digit throws NumberFormatException, so
            // clean the text with ClearSigns first.
            return String.format(Locale.US, "%,d", Long.parseLong(number));
        }

        public static String ClearSigns(String text) {
            // Only Unicode decimal digits are kept, so signs, spaces and separators go, minus
            // included: "-1,200 T" becomes "1200". Persian or Arabic-Indic digits survive, and
            // Long.parseLong reads them, so the result can go straight into SetThousandSeparator.
            return text.replaceAll("[^\\p{Nd}]", "");
        }

        // rank number in Persian words: 1 -> "اول"
        public static String getAlpha(int n) {
            // Ranks 1 to 10 map to their word; anything else, such as 0 or 11, comes back as plain
            // digits like "11".
            return n >= 1 && n <= ORDINALS.length ? ORDINALS[n - 1] : String.valueOf(n);
        }
    }

    public static class HandleSounds {

        public enum SoundType {MUSIC, SOUND}

        public enum SoundState {PLAY, PAUSE}

        // the "MUSIC" / "SOUND" preferences hold "true" or "false"
        private static boolean isOn(Context ctx, SoundType type) {
            // The key is the enum name, so these are the same MUSIC and SOUND entries the settings
            // switches write. A missing key reads as off.
            return HandleApplication.LoadPreferences(ctx, type.name()).equals("true");
        }

        // the player is returned even when its sound is off (callers loop it), it is just not started
        public static MediaPlayer playSound(Context ctx, int resId, SoundType type) {
            // create returns null when the resource cannot be played, and that null is passed
            // back. A started SOUND player releases itself on completion, so the caller must not
            // use it afterwards. A MUSIC player, or any player whose setting is off, is not
            // released here, so the caller must call releasePlayer.
            MediaPlayer player = MediaPlayer.create(ctx, resId);
            if (player != null && isOn(ctx, type)) {
                if (type == SoundType.SOUND)
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                player.start();
            }
            return player;
        }

        public static void ChangeSoundState(Context ctx, MediaPlayer player, SoundState state, SoundType type) {
            if (player == null)
                return;
            // PAUSE works whatever the preference says, while PLAY resumes only if the matching
            // setting is on. To turn a setting on, save it before calling with PLAY.
            if (state == SoundState.PAUSE) {
                if (player.isPlaying())
                    player.pause();
            } else if (isOn(ctx, type)) {
                player.start();
            }
        }

        public static void releasePlayer(MediaPlayer player) {
            if (player != null)
                player.release();
        }
    }

    public static class HandleDataBase {

        public static Cursor ReadData(SQLiteDatabase db, String sql) {
            // There are no bind arguments: the whole statement arrives as one string. The caller
            // owns the returned Cursor and must close it.
            return db.rawQuery(sql, null);
        }

        // leaves a non-empty cursor on its first row
        public static boolean isCurEmpty(Cursor cursor) {
            // When this returns false the cursor already sits on row 0. Read that row before any
            // moveToNext, which would skip it.
            return !cursor.moveToFirst();
        }

        public static void InsertData(SQLiteDatabase db, String sql) {
            db.execSQL(sql);
        }

        public static void UpdateData(SQLiteDatabase db, String sql) {
            db.execSQL(sql);
        }
    }

    public static class HandleImages {

        private static Bitmap decode(String base64) {
            // DEFAULT accepts line breaks in the input. Malformed Base64 throws
            // IllegalArgumentException, and bytes that are not an image decode to null, which
            // leaves the image view empty.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }

        public static void LoadBase64InImageView(ImageView view, String base64) {
            view.setImageBitmap(decode(base64));
        }

        // the meaning of the two flags is not visible from any caller (always false/false or false/true)
        public static void LoadBase64InImageView(ImageView view, String base64, boolean flag1, boolean flag2) {
            LoadBase64InImageView(view, base64);
        }

        public static void LoadBase64InImageView(ImageView view, String base64, boolean flag1, boolean flag2, ImageView.ScaleType scaleType) {
            view.setScaleType(scaleType);
            LoadBase64InImageView(view, base64);
        }

        public static Drawable LoadBase64InDrawable(Context ctx, String base64, boolean flag) {
            return new BitmapDrawable(ctx.getResources(), decode(base64));
        }

        public static String toBase64(ImageView view, Bitmap.CompressFormat format) {
            // The view must hold a BitmapDrawable, or the cast throws ClassCastException. Quality
            // 90 applies to JPEG and WEBP, while PNG ignores it. NO_WRAP gives one line without
            // breaks, suitable for a JSON value.
            Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(format, 90, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }

        public static void applyGrayScale(ImageView view) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            view.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
    }

    public static class HandleAnimations {

        public static void ShakeAnimation(Context ctx, View view, int duration) {
            TranslateAnimation shake = new TranslateAnimation(0, 4 * ctx.getResources().getDisplayMetrics().density, 0, 0);
            // CycleInterpolator(1) turns the 0 to 4 dp move into one full sine wave: out to +4 dp,
            // back through 0 to -4 dp, then home. With repeatCount 3 it runs 4 times, so a 100 ms
            // duration gives a 400 ms shake.
            shake.setInterpolator(new CycleInterpolator(1));
            shake.setDuration(duration);
            shake.setRepeatCount(3);
            view.startAnimation(shake);
        }

        public static ObjectAnimator BounceAnimation(View view, int duration) {
            return BounceAnimation(view, 1.1f, duration);
        }

        public static ObjectAnimator BounceAnimation(View view, float scale, int duration) {
            // A single end value animates from the view's current scale, usually 1, to scale and
            // back, forever. The caller keeps the returned animator to cancel it.
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, scale),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, scale));
            animator.setDuration(duration);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.setRepeatMode(ObjectAnimator.REVERSE);
            animator.start();
            return animator;
        }

        public static void RotateAnimation(View view, int duration) {
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setDuration(duration);
            rotate.setRepeatCount(Animation.INFINITE);
            view.startAnimation(rotate);
        }

        public static void JumpInAnimation(Activity activity, View view, int duration, int delay, final Runnable onEnd) {
            // The view grows from nothing to full size around its centre, and
            // OvershootInterpolator briefly passes full size before settling. onEnd runs after the
            // delay plus the duration, so it must not be null.
            ScaleAnimation jump = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            jump.setInterpolator(new OvershootInterpolator());
            jump.setDuration(duration);
            jump.setStartOffset(delay);
            jump.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    onEnd.run();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(jump);
        }

        public static void GlowAnimation(View view, int duration, int delay) {
            AlphaAnimation glow = new AlphaAnimation(0.3f, 1f);
            glow.setDuration(duration);
            glow.setStartOffset(delay);
            glow.setRepeatCount(Animation.INFINITE);
            glow.setRepeatMode(Animation.REVERSE);
            view.startAnimation(glow);
        }
    }

    public static class HandleServerConfig {

        public interface IGetSettings {
            void onGetSetting(AppSettings settings);

            void onMaintenanceBreak();

            void onFail();
        }

        private static final OkHttpClient client = new OkHttpClient();

        // GET <base>ws_getAppSettings.php?package=..&version=.. ; the system property dpakit.settings.url replaces serverUrl
        public static void getAppSettings(String packageName, String version, String serverUrl, final IGetSettings listener) {
            // The base must end with "/" because the file name is joined to it directly;
            // HttpUrl.get throws IllegalArgumentException for a malformed base. The builder
            // URL-encodes the package and version values.
            HttpUrl url = HttpUrl.get(System.getProperty("dpakit.settings.url", serverUrl) + "ws_getAppSettings.php").newBuilder()
                    .addQueryParameter("package", packageName)
                    .addQueryParameter("version", version)
                    .build();
            // OkHttp calls back on its own threads. This handler moves every listener call to the
            // main thread, so listeners may touch views.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliver(null);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // settings stays null on a non-2xx status or on a read or parse failure, and
                    // deliver turns that null into onFail. The response is closed in every case.
                    AppSettings settings = null;
                    try {
                        if (response.isSuccessful())
                            settings = new Gson().fromJson(response.body().string(), AppSettings.class);
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                    } finally {
                        response.close();
                    }
                    deliver(settings);
                }

                private void deliver(final AppSettings settings) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The checks run in order: no settings means onFail, and a parsed
                            // response with maintenanceBreak true goes only to onMaintenanceBreak,
                            // never to onGetSetting.
                            if (settings == null)
                                listener.onFail();
                            else if (settings.isMaintenanceBreak())
                                listener.onMaintenanceBreak();
                            else
                                listener.onGetSetting(settings);
                        }
                    });
                }
            });
        }
    }

    public static class HandleViewAndFontSize {

        // makes the given typeface the app-wide default one
        public static void replaceFont(String name, Typeface typeface) {
            // Each field is replaced on its own: a failure is logged with the name and field, and
            // the loop moves on to the next one.
            for (String field : new String[]{"DEFAULT", "DEFAULT_BOLD", "SANS_SERIF", "SERIF", "MONOSPACE"}) {
                try {
                    Field staticField = Typeface.class.getDeclaredField(field);
                    staticField.setAccessible(true);
                    staticField.set(null, typeface);
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    Log.e("replaceFont", name + " -> " + field, e);
                }
            }
        }
    }
}
