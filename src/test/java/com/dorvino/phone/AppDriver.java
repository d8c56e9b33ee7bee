package com.dorvino.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import backend.BackendServer;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app the way Android would under Robolectric: starts the back-end stand-in at the address
 * of the base_url setting, launches the manifest's launcher activity, follows every activity the app
 * starts, and lets a caller click, type, go back and read what is on screen.
 */
public class AppDriver {
    public final BackendServer server;
    private final List<Activity> activities = new ArrayList<>();
    /** For each activity the app started: the activity that started it and the intent, to hand its result back. */
    private final java.util.Map<Activity, Object[]> starters = new java.util.HashMap<>();

    public AppDriver() {
        Application app = RuntimeEnvironment.getApplication();
        // A real device has an ANDROID_ID; Robolectric's has none until the host sets one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        server = new BackendServer(URI.create(app.getString(R.string.base_url)).getPort());
        server.start();
        manifestReceivers(app);
        deviceLocation();
        phoneStorage();
        // A phone has pictures in its gallery for the photo pickers to offer.
        File pictures = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // and a download folder (a phone's storage ignores case: /download/ is its Download)
        new File(android.os.Environment.getExternalStorageDirectory(), "download").mkdirs();
        int[] colors = {0xFF3F8FD2, 0xFFE0824A};
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(new File(pictures, "photo" + (i + 1) + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void stop() {
        server.stop();
    }

    /** Launches the launcher activity, as a tap on the app's icon does. */
    public AppDriver launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activities.add(build(activityClass(intent), intent));
        return settle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, starts the activities the app asked for, and waits for the network, until nothing changes. */
    public AppDriver settle() {
        int quiet = 0;
        for (int i = 0; i < 800 && quiet < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && outside(next)) {
                handedOut.add(new Object[] {top(), next});
                continue;
            }
            if (next != null && next.getComponent() != null) {
                Activity starter = top();
                Activity started = build(activityClass(next), next);
                starters.put(started, new Object[] {starter, next});
                activities.add(started);
                quiet = 0;
                continue;
            }
            if (runServices()) {
                quiet = 0;
                continue;
            }
            locate();
            if (deliverResults() || videoSurfaces() || destroyFinished()) {
                quiet = 0;
                continue;
            }
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        activities.removeIf(Activity::isFinishing);
        return this;
    }

    /** Hands the result of each finished activity to the one that started it for a result, as Android does. */
    private boolean deliverResults() {
        boolean delivered = false;
        for (Activity done : new ArrayList<>(activities)) {
            Object[] from = starters.remove(done.isFinishing() ? done : null);
            if (from == null) {
                continue;
            }
            activities.remove(done);
            Activity starter = (Activity) from[0];
            if (starter != null && !starter.isFinishing()) {
                try {
                    shadowOf(starter).receiveResult((Intent) from[1], shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    delivered = true;
                } catch (RuntimeException notForResult) {
                    // started with startActivity: no result goes back
                }
            }
        }
        return delivered;
    }

    /** The activity on top, or null when the app has closed. */
    public Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** The latest dialog while it shows over the top activity. */
    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        Context owner = dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        return owner == top() ? dialog : null;
    }

    /** The window the user sees: a showing dialog, else the top activity's. */
    public View screen() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** The first shown view with this id ("id#n": the n-th shown one), else the first in the window. */
    public <T extends View> T view(String idName) {
        T view = shownView(idName);
        if (view == null) {
            throw new IllegalStateException("no view " + idName + " on " + describe());
        }
        return view;
    }

    public AppDriver click(String idName) {
        view(idName).performClick();
        return settle();
    }

    /** Clicks the [n]-th shown view with this id, in screen order (a button in the n-th row of a list). */
    public AppDriver click(String idName, int n) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        List<View> found = new ArrayList<>();
        find(screen(), v -> v.getId() == id, found);
        if (n >= found.size()) {
            throw new IllegalStateException("no view " + idName + "#" + n + " on " + describe());
        }
        found.get(n).performClick();
        return settle();
    }

    /** Clicks the shown view that reads [text] (a tab, a row, a dialog's button), or its nearest clickable parent. */
    public AppDriver tap(String text) {
        return tapWhere(text, t -> t.equals(text));
    }

    /** Clicks the first shown text that contains [part] (a list row), or its nearest clickable parent. */
    public AppDriver tapContaining(String part) {
        return tapWhere(part, t -> t.contains(part));
    }

    private AppDriver tapWhere(String text, java.util.function.Predicate<String> test) {
        List<View> found = new ArrayList<>();
        find(screen(), v -> v instanceof TextView && test.test(((TextView) v).getText().toString()), found);
        if (found.isEmpty()) {
            throw new IllegalStateException("no text " + text + " on " + describe() + ": " + texts());
        }
        View v = found.get(0);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        return settle();
    }

    /** In the photo picker: ticks the photos at these places of its grid and confirms, handing them to the app. */
    public AppDriver pick(String... positions) {
        List<View> grids = new ArrayList<>();
        find(screen(), v -> v instanceof androidx.recyclerview.widget.RecyclerView, grids);
        androidx.recyclerview.widget.RecyclerView grid = (androidx.recyclerview.widget.RecyclerView) grids.get(0);
        for (String position : positions) {
            grid.findViewHolderForAdapterPosition(Integer.parseInt(position.trim())).itemView.performClick();
            settle();
        }
        List<View> done = new ArrayList<>();
        find(screen(), v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("完成("), done);
        done.get(0).performClick();
        return settle();
    }

    private static void find(View view, java.util.function.Predicate<View> test, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (test.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), test, found);
            }
        }
    }

    public AppDriver type(String idName, String text) {
        this.<EditText>view(idName).setText(text);
        return settle();
    }

    public AppDriver back() {
        top().onBackPressed();
        return settle();
    }

    /** Runs ";"-separated steps, each as step() does. */
    public AppDriver steps(String steps) {
        for (String step : steps.split(";")) {
            step(step);
        }
        return this;
    }

    /** Logs in on the login screen. */
    public AppDriver login(String account, String password) {
        return type("userAccountV", account).type("userPasswordV", password).click("btnLogin");
    }

    /** The entries of the stand-in's state list [key] whose [field] reads [value]. */
    public List<com.google.gson.JsonObject> entries(String key, String field, String value) {
        List<com.google.gson.JsonObject> found = new ArrayList<>();
        for (com.google.gson.JsonElement e : server.getState().getAsJsonArray(key)) {
            if (e.getAsJsonObject().has(field) && e.getAsJsonObject().get(field).getAsString().equals(value)) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    /** Runs steps such as "btnOk", "userAccountV=138...", "back", "@注册账号" (a text), "btnAccept#1" (the second). */
    public AppDriver step(String step) {
        if (courseStep(step)) {
            return this;
        }
        if (step.startsWith("row=") || step.startsWith("as=")) {
            return chatStep(step);
        }
        if (step.equals("back")) {
            return back();
        }
        if (step.equals("launch")) {
            return launch();
        }
        if (step.startsWith("@")) {
            return tap(step.substring(1));
        }
        if (step.equals("boot") || step.equals("allow") || step.equals("crop")) {
            return step.equals("boot") ? boot() : step.equals("allow") ? allow() : crop();
        }
        if (step.matches("(enter|more|long):.+")) {
            String id = step.substring(step.indexOf(':') + 1);
            int eq = id.indexOf('=');
            return step.startsWith("enter") ? enter(eq > 0 ? id.substring(0, eq) : id, eq > 0 ? id.substring(eq + 1) : null)
                : step.startsWith("more") ? more(id) : longPress(id);
        }
        if (step.startsWith("~")) {
            return tapContaining(step.substring(1));
        }
        if (step.startsWith("touch=")) {
            String[] at = step.substring(6).split(",");
            return touch(at[0], Float.parseFloat(at[1]));
        }
        if (step.equals("bottom")) {
            return bottom();
        }
        if (step.equals("await")) {
            return await();
        }
        if (step.startsWith("wheels=")) {
            return wheels(step.substring(7).split(","));
        }
        if (step.startsWith("post:")) {
            int eq = step.indexOf('=');
            return post(step.substring(5, eq), step.substring(eq + 1));
        }
        if (step.startsWith("item=") || step.startsWith("here=")) {
            return step.startsWith("item=") ? item(step.substring(5)) : here(step.substring(5));
        }
        if (step.startsWith("pick=")) {
            return pick(step.substring(5).split(","));
        }
        int hash = step.lastIndexOf('#');
        if (hash > 0 && step.indexOf('=') < 0) {
            return click(step.substring(0, hash), Integer.parseInt(step.substring(hash + 1)));
        }
        int eq = step.indexOf('=');
        return eq > 0 ? type(step.substring(0, eq), step.substring(eq + 1)) : click(step);
    }

    /** The texts on screen, one per shown TextView, with the window's name first. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(screen(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public String describe() {
        Activity top = top();
        String name = top == null ? "(app closed)" : top.getClass().getSimpleName();
        return dialog() != null ? name + " + " + dialog().getClass().getSimpleName() : name;
    }

    public String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Draws the top activity and a showing dialog over it into a PNG. */
    public void shot(File file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawARGB(96, 0, 0, 0);
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
    // ---- clinic area: the device's location and its geocoder, the boot broadcast, started services ----

    /** Where the device is: its GPS fix, and the place its geocoder names there. */
    public static final double LATITUDE = 23.1428, LONGITUDE = 113.3247;

    /** A phone's location: the user granted the location permissions the app asked for, GPS and network are on. */
    private static void deviceLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);
        for (LocationManager manager : locationManagers()) {
            shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        }
    }

    /**
     * The application's location manager, and the one LocationHelper keeps: it took the manager of the
     * first Application in this JVM, while Robolectric makes an Application per test (one per process on a phone).
     */
    private static List<LocationManager> locationManagers() {
        List<LocationManager> managers = new ArrayList<>();
        managers.add((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        try {
            java.lang.reflect.Field kept = com.dorvino.phone.tools.LocationHelper.class.getDeclaredField("locationManager");
            kept.setAccessible(true);
            LocationManager helpers = (LocationManager) kept.get(com.dorvino.phone.tools.LocationHelper.INSTANCE);
            if (helpers != managers.get(0)) {
                managers.add(helpers);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return managers;
    }

    /** The GPS fix goes to the registered listeners; each gets it once (the same place is within their 10 m). */
    private static void locate() {
        for (LocationManager manager : locationManagers()) {
            if (shadowOf(manager).getLocationUpdateListeners().isEmpty()) {
                continue;
            }
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(LATITUDE);
            fix.setLongitude(LONGITUDE);
            fix.setAccuracy(8f);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
        }
    }

    /** The device's geocoder (robolectric.properties): names the device's place for a fix there, nothing elsewhere. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> found = new ArrayList<>();
            if (maxResults > 0 && Math.abs(latitude - LATITUDE) < 0.01 && Math.abs(longitude - LONGITUDE) < 0.01) {
                Address place = new Address(Locale.CHINA);
                place.setCountryName("中国");
                place.setAdminArea("广东省");
                place.setLocality("广州市");
                place.setSubLocality("天河区");
                place.setThoroughfare("林和西路");
                place.setAddressLine(0, "中国广东省广州市天河区林和西路98号");
                place.setFeatureName("天河体育中心北");
                place.setLatitude(LATITUDE);
                place.setLongitude(LONGITUDE);
                found.add(place);
            }
            return found;
        }
    }

    /** Creates and starts each service the app started, as Android does. */
    private boolean runServices() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (next == null || next.getComponent() == null) {
            return false;
        }
        try {
            Class<? extends android.app.Service> type = Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Service.class);
            Robolectric.buildService(type, next).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    // ---- courses: the video player's host, and the steps "wait=N" and "scroll" ----

    {
        // Android reads a media file's length from the file; Robolectric's MediaPlayer is told it here.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            int duration = mediaDuration(org.robolectric.util.ReflectionHelpers.getField(source, "dataSource"));
            if (duration < 0) {
                return null;
            }
            // and tells, as Android's does, when the first frame shows
            org.robolectric.shadows.ShadowMediaPlayer.MediaInfo info = new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(duration, 0);
            info.scheduleInfoAtOffset(1, android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
    }

    private final java.util.Set<View> surfaced = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /** The length in ms in the movie header (mvhd) of the MP4 file at [url], or -1 when it can't be read. */
    private static int mediaDuration(String url) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(in.readAllBytes());
            for (int i = 0; i + 32 < b.limit(); i++) {
                if (b.getInt(i) == 0x6d766864) { // "mvhd"
                    boolean v1 = b.get(i + 4) == 1;
                    long scale = b.getInt(i + (v1 ? 24 : 16)) & 0xffffffffL;
                    long length = v1 ? b.getLong(i + 28) : b.getInt(i + 20) & 0xffffffffL;
                    return (int) (length * 1000 / scale);
                }
            }
        } catch (java.io.IOException e) {
            // unreadable: the player reports an error, as Android's does
        }
        return -1;
    }

    /** Android's renderer gives each shown TextureView its surface; Robolectric draws none, so the host hands one over. */
    private boolean videoSurfaces() {
        if (top() == null) {
            return false;
        }
        List<View> views = new ArrayList<>();
        find(top().getWindow().getDecorView(), v -> v instanceof android.view.TextureView && !surfaced.contains(v), views);
        for (View v : views) {
            android.view.TextureView texture = (android.view.TextureView) v;
            surfaced.add(texture);
            if (texture.getSurfaceTextureListener() != null) {
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(false), Math.max(texture.getWidth(), 1), Math.max(texture.getHeight(), 1));
            }
        }
        if (!views.isEmpty()) {
            return true;
        }
        // a device takes a moment to prepare a video and show its first frame: the screen is busy until it plays
        cn.jzvd.Jzvd player = cn.jzvd.Jzvd.CURRENT_JZVD;
        if (player != null && (player.state == cn.jzvd.Jzvd.STATE_PREPARING || player.state == cn.jzvd.Jzvd.STATE_PREPARED) && cn.jzvd.JZUtils.scanForActivity(player.getContext()) == top()) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            return true;
        }
        return false;
    }

    private boolean courseStep(String step) {
        if (step.startsWith("wait=")) {
            waitSeconds(Integer.parseInt(step.substring(5)));
        } else if (step.equals("scroll")) {
            scrollToEnd();
        } else {
            return false;
        }
        return true;
    }

    /** The system's BOOT_COMPLETED broadcast, delivered to the receivers the manifest declares for it. */
    public AppDriver boot() {
        Application app = RuntimeEnvironment.getApplication();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        for (android.content.pm.ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(boot, 0)) {
            try {
                ((android.content.BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, boot);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return settle();
    }

    /**
     * A phone's storage: the public folders (Pictures, Download) lie in the external storage, as FileProvider's
     * external-path expects; and the app starts in a new process, while Robolectric keeps library classes' static
     * caches between tests: FileProvider's roots are emptied.
     */
    private static void phoneStorage() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
        try {
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The intents the app handed to other apps (the dialer, the system's settings and crop), with the activity that sent each. */
    public final List<Object[]> handedOut = new ArrayList<>();

    /** An intent for another app: no component, or one of another package. */
    private static boolean outside(Intent intent) {
        return intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The last intent handed to another app, or null. */
    public Intent lastHandedOut() {
        return handedOut.isEmpty() ? null : (Intent) handedOut.get(handedOut.size() - 1)[1];
    }

    /** The user allows what the system's permission dialog asks; the dialog answers the activity that asked, as Android's does. */
    public AppDriver allow() {
        Object[] request = last("android.content.pm.action.REQUEST_PERMISSIONS");
        Intent intent = (Intent) request[1];
        String[] names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]);
        handedOut.remove(request);
        shadowOf((Activity) request[0]).receiveResult(intent, Activity.RESULT_OK, answer);
        return settle();
    }

    /** The last intent with this action handed to another app, with the activity that sent it. */
    private Object[] last(String action) {
        Object[] found = null;
        for (Object[] sent : handedOut) {
            if (action.equals(((Intent) sent[1]).getAction())) {
                found = sent;
            }
        }
        if (found == null) {
            throw new IllegalStateException("no " + action + " handed out on " + describe());
        }
        return found;
    }

    /** The system's crop activity: crops the middle square of the image, writes it where EXTRA_OUTPUT says and answers RESULT_OK. */
    public AppDriver crop() {
        Object[] request = last("com.android.camera.action.CROP");
        Intent intent = (Intent) request[1];
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(intent.getData())) {
            Bitmap source = android.graphics.BitmapFactory.decodeStream(in);
            int side = Math.min(source.getWidth(), source.getHeight());
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
            Bitmap cropped = Bitmap.createScaledBitmap(square, intent.getIntExtra("outputX", side), intent.getIntExtra("outputY", side), true);
            android.net.Uri output = intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
            try (FileOutputStream out = new FileOutputStream(output.getPath())) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        handedOut.remove(request);
        shadowOf((Activity) request[0]).receiveResult(intent, Activity.RESULT_OK, new Intent());
        return settle();
    }

    /** The first shown view with this id (the one the user sees where hidden pages hold the same id). */
    public <T extends View> T shown(String idName) {
        T view = shownView(idName + "#0");
        if (view == null) {
            throw new IllegalStateException("no shown view " + idName + " on " + describe());
        }
        return view;
    }

    /** Types [text] (unless null) into the shown text field and presses Enter. */
    public AppDriver enter(String idName, String text) {
        EditText field = shown(idName);
        if (text != null) {
            field.setText(text);
        }
        field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        return settle();
    }

    public AppDriver longPress(String idName) {
        shown(idName).performLongClick();
        return settle();
    }

    /** Scrolls the list to its end and pulls it up, as a finger does to load more. */
    public AppDriver more(String idName) {
        androidx.recyclerview.widget.RecyclerView list = shown(idName);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        View layout = list;
        while (!(layout instanceof com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout)) {
            layout = (View) layout.getParent();
        }
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() * 0.8f;
        float slop = android.view.ViewConfiguration.get(layout.getContext()).getScaledTouchSlop();
        float[] path = {y, y - 2 * slop, y - 2 * slop - 200 * layout.getResources().getDisplayMetrics().density};
        long down = android.os.SystemClock.uptimeMillis();
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(down, down + 10L * i, actions[i], x, path[Math.min(i, 2)], 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
        return settle();
    }

    // ---- account: views by id among the shown ones, the user's Allow, intents that open other apps ----

    @SuppressWarnings("unchecked")
    private <T extends View> T shownView(String idName) {
        int hash = idName.lastIndexOf('#');
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(hash > 0 ? idName.substring(0, hash) : idName, "id", app.getPackageName());
        int n = hash > 0 ? Integer.parseInt(idName.substring(hash + 1)) : 0;
        List<View> found = new ArrayList<>();
        find(screen(), v -> v.getId() == id, found);
        return n < found.size() ? (T) found.get(n) : hash > 0 ? null : screen().findViewById(id);
    }

    /** Lets [seconds] pass on the device's clock and in real time (a video plays, a payment is polled). */
    public AppDriver waitSeconds(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            settle();
        }
        return this;
    }

    /** Scrolls the shown list that has more below it to its end, as a swipe up does. */
    public AppDriver scrollToEnd() {
        List<View> lists = new ArrayList<>();
        find(screen(), v -> v instanceof androidx.recyclerview.widget.RecyclerView && v.canScrollVertically(1), lists);
        if (lists.isEmpty()) {
            throw new IllegalStateException("no list to scroll on " + describe());
        }
        View list = lists.get(lists.size() - 1);
        list.scrollBy(0, 100000);
        // the next frame tells the window's scroll listeners (a list's load-more)
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(list.getViewTreeObserver(), "dispatchOnScrollChanged");
        settle();
        // the swipe goes on over the rows that have loaded
        list.scrollBy(0, 100000);
        return settle();
    }

    // ---- consultations: a touch at a place of a view ----

    /** Touches the view with this id at [fraction] of its width (a star of a rating bar). */
    public AppDriver touch(String idName, float fraction) {
        View v = view(idName);
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, v.getWidth() * fraction, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, v.getWidth() * fraction, v.getHeight() / 2f, 0));
        return settle();
    }

    // ---- shop: rows of an AdapterView, views on the current page of a pager ----

    /** Taps a row of an AdapterView as the user does: "@text" the row reading text, "id#n" row n of the view with that id. */
    public AppDriver item(String which) {
        List<View> found = new ArrayList<>();
        if (which.startsWith("@")) {
            find(screen(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(which.substring(1)), found);
        } else {
            Application app = RuntimeEnvironment.getApplication();
            int id = app.getResources().getIdentifier(which.substring(0, which.indexOf('#')), "id", app.getPackageName());
            find(screen(), v -> v.getId() == id, found);
        }
        if (found.isEmpty()) {
            throw new IllegalStateException("no item " + which + " on " + describe() + ": " + texts());
        }
        View row = found.get(0);
        if (which.startsWith("@")) {
            while (!(row.getParent() instanceof android.widget.AdapterView)) {
                row = (View) row.getParent();
            }
        } else {
            row = ((android.widget.AdapterView<?>) row).getChildAt(Integer.parseInt(which.substring(which.indexOf('#') + 1)));
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return settle();
    }

    /** The [n]-th view with this id that lies on the screen (not on a page of a pager beside it). */
    @SuppressWarnings("unchecked")
    public <T extends View> T onScreen(String idName, int n) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        List<View> found = new ArrayList<>();
        find(screen(), v -> v.getId() == id && onCurrentPages(v), found);
        if (n >= found.size()) {
            throw new IllegalStateException("no view " + idName + "#" + n + " on the screen of " + describe());
        }
        return (T) found.get(n);
    }

    /** Whether [view] lies on the current page of each pager around it. */
    private static boolean onCurrentPages(View view) {
        View child = view;
        for (android.view.ViewParent p = view.getParent(); p instanceof View; child = (View) p, p = p.getParent()) {
            if (p instanceof androidx.viewpager.widget.ViewPager && !((androidx.viewpager.widget.ViewPager.LayoutParams) child.getLayoutParams()).isDecor
                && (int) org.robolectric.util.ReflectionHelpers.getField(child.getLayoutParams(), "position") != ((androidx.viewpager.widget.ViewPager) p).getCurrentItem()) {
                return false;
            }
        }
        return true;
    }

    /** On the screen (pages of pagers beside it aside): "id" or "id#n" clicks that view, "id=text" types into it. */
    public AppDriver here(String step) {
        int eq = step.indexOf('=');
        String[] at = (eq < 0 ? step : step.substring(0, eq)).split("#");
        View view = null;
        for (int i = 0; view == null; i++) {
            try {
                view = onScreen(at[0], at.length > 1 ? Integer.parseInt(at[1]) : 0);
            } catch (IllegalStateException notYet) {
                if (i == 20) {
                    throw notYet;
                }
                settle();
            }
        }
        if (eq < 0) {
            view.performClick();
        } else {
            ((EditText) view).setText(step.substring(eq + 1));
        }
        return settle();
    }

    /** Scrolls the list on the pager's current page to its last row, as a swipe does, so that a list with more pages loads the next. */
    public AppDriver bottom() {
        androidx.recyclerview.widget.RecyclerView list = onScreen("dataView", 0);
        list.scrollBy(0, list.getHeight() * list.getAdapter().getItemCount());
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(list.getViewTreeObserver(), "dispatchOnScrollChanged");
        return settle();
    }

    // ---- doctor area: the receivers of the manifest, another device's call to the back end ----

    /** Android hands broadcasts to the receivers the manifest declares; Robolectric, given the app as a resource apk, registers none. */
    private static void manifestReceivers(Application app) {
        android.content.pm.PackageManager manager = app.getPackageManager();
        try {
            for (android.content.pm.ActivityInfo receiver : manager.getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_RECEIVERS).receivers) {
                for (android.content.IntentFilter filter : shadowOf(manager).getIntentFiltersForReceiver(new android.content.ComponentName(app, receiver.name))) {
                    app.registerReceiver((android.content.BroadcastReceiver) Class.forName(receiver.name).getDeclaredConstructor().newInstance(), filter, Context.RECEIVER_EXPORTED);
                }
            }
        } catch (ReflectiveOperationException | android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Another device (a doctor's phone) posts [json] to the back end's [path], e.g. "/port/updateDoctor={\"doctorId\":\"d2001\",\"online\":0}". */
    public AppDriver post(String path, String json) {
        try {
            java.net.HttpURLConnection call = (java.net.HttpURLConnection) URI.create(RuntimeEnvironment.getApplication().getString(R.string.base_url) + path).toURL().openConnection();
            call.setDoOutput(true);
            call.setRequestProperty("Content-Type", "application/json");
            call.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            call.getInputStream().close();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return settle();
    }

    /** Turns the wheels (NumberPickers) of the shown dialog to these values, in screen order, as a swipe on each does. */
    public AppDriver wheels(String... values) {
        List<View> found = new ArrayList<>();
        find(screen(), v -> v instanceof android.widget.NumberPicker, found);
        for (int i = 0; i < values.length; i++) {
            org.robolectric.util.ReflectionHelpers.callInstanceMethod(found.get(i), "setValueInternal",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, Integer.parseInt(values[i])),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
        }
        return settle();
    }

    // ---- chat: a new process and IM server per driver, a row of a chat, the other side's turn on the device ----

    {
        // Robolectric keeps static state between tests, where a phone starts a new process: no open screens, no IM
        // receivers; and the IM server starts afresh with the back end (its seed accounts only, nothing waiting).
        ((List<?>) org.robolectric.util.ReflectionHelpers.getStaticField(android.majiaqi.lib.common.base.AppManager.class, "activities")).clear();
        for (String held : new String[] {"receivers", "accounts", "groups"}) {
            Object kept = org.robolectric.util.ReflectionHelpers.getStaticField(cn.jpush.im.android.api.JMessageClient.class, held);
            if (kept instanceof java.util.Map) {
                ((java.util.Map<?, ?>) kept).clear();
            } else {
                ((List<?>) kept).clear();
            }
        }
        cn.jpush.im.android.api.JMessageClient.INSTANCE.logout();
    }

    private AppDriver chatStep(String step) {
        String[] at = step.substring(step.indexOf('=') + 1).split(",");
        return step.startsWith("row=") ? row(at[0]) : turn(at[0], at[1]);
    }

    /** Clicks the row of a list (RecyclerView) that holds the shown view "id#n" (a picture in the chat). */
    public AppDriver row(String idName) {
        View v = view(idName.contains("#") ? idName : idName + "#0");
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        v.performClick();
        return settle();
    }

    /**
     * The other side takes the device while this one's screens stay open, as a second phone beside it would:
     * the IM login and the stored user are cleared,
     * the app is started again, [mobile] logs in, and what was sent to him meanwhile arrives (a chat opened
     * on the doctor's acceptance opens 1.5 s later).
     */
    public AppDriver turn(String mobile, String password) {
        cn.jpush.im.android.api.JMessageClient.INSTANCE.logout();
        com.dorvino.phone.config.Config.SP.INSTANCE.put("user_Id", "");
        launch().login(mobile, password);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        return settle();
    }

    // ---- consultation pay: the phone's uptime, a pay answer on its own thread, a payment the test makes,
    // finished activities destroyed ----

    {
        // A phone has been on a while when its user pays. Robolectric's clock starts at 0.1 s, and Alipay's
        // PayTask turns down a payment within 3 s of the clock's start as a repeated one (5000).
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(1));
    }

    /**
     * Lets time pass, the clock running, while the loading dialog shows (at most a minute): a pay SDK answers on
     * its own thread. Alipay's PayTask waits for its settings at most 1 s by the device's clock, which stands
     * still under Robolectric unless time is let pass.
     */
    public AppDriver await() {
        for (int i = 0; i < 60 && dialog() instanceof android.app.ProgressDialog; i++) {
            waitSeconds(1);
        }
        return this;
    }

    /**
     * WeChat answers the app's WXPayEntryActivity that the payment went through, by the WeChat SDK's own channel, as
     * after a payment. Only a test calls it (never a start's step), having paid its order at the stand-in first, as
     * no pay service reaches here.
     */
    public AppDriver weChatPaid() {
        com.tencent.mm.opensdk.modelpay.PayResp resp = new com.tencent.mm.opensdk.modelpay.PayResp();
        resp.errCode = com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_OK;
        android.os.Bundle answer = new android.os.Bundle();
        resp.toBundle(answer);
        answer.putString(com.tencent.mm.opensdk.constants.ConstantsAPI.Token.WX_TOKEN_KEY, com.tencent.mm.opensdk.constants.ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        com.tencent.mm.opensdk.channel.MMessageActV2.Args args = new com.tencent.mm.opensdk.channel.MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = args.targetPkgName + ".wxapi.WXPayEntryActivity";
        args.bundle = answer;
        com.tencent.mm.opensdk.channel.MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        return settle();
    }

    /** Each started activity's controller, to take it through onDestroy once it has finished, as Android does. */
    private final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

    private Activity build(Class<? extends Activity> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Makes the top activity anew from its saved state, as Android does after a configuration change. */
    public AppDriver recreate() {
        Activity old = top();
        org.robolectric.android.controller.ActivityController<? extends Activity> controller = controllers.remove(old);
        controller.recreate();
        controllers.put(controller.get(), controller);
        activities.set(activities.indexOf(old), controller.get());
        return settle();
    }

    /** Destroys the activities that have finished (work bound to their lifecycle stops, such as a status poll). */
    private boolean destroyFinished() {
        boolean destroyed = false;
        for (Activity done : new ArrayList<>(controllers.keySet())) {
            if (done.isFinishing()) {
                controllers.remove(done).pause().stop().destroy();
                destroyed = true;
            }
        }
        return destroyed;
    }
}
