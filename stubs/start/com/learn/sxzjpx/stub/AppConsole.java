/*
 * Stand-in host (device) that runs the app under Robolectric for a person at a terminal (stubs/start.sh runs it).
 * Starts TrainingServer, gives every media source 60 s, starts on wifi, boots the manifest's launcher and plays
 * the system (activities, services, lifecycles, screen turns), the web engine (a page asked for is in at once) and
 * the WeChat app (wx). Commands on standard input: see HELP.
 */
package com.learn.sxzjpx.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.content.res.*;
import android.graphics.*;
import android.net.*;
import android.os.Bundle;
import android.view.*;
import android.webkit.*;
import android.widget.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@SuppressWarnings({"rawtypes", "unchecked"})
public class AppConsole {
  static final String HELP = "screen | tap <id|text> | type <id> <text> | back | wait <s> | net off|wifi|mobile | photo <jpeg> | open <course_id> | wx <code|-> [errCode] | quit";
  Application app;
  ShadowApplication sa;
  PrintStream o;
  List<ActivityController> st = new ArrayList<>();
  Map<ActivityController, Integer> lvl = new HashMap<>(); // 2 resumed, 1 paused, 0 stopped
  Map<String, ServiceController> svc = new HashMap<>();
  Set<ServiceConnection> conns = new HashSet<>();
  Intent lastSvc;
  Map<View, String> pages = new WeakHashMap<>(); // the URL each WebView has been given
  int shots, toasts;
  TrainingServer srv;

  @Test
  public void run() throws Exception {
    o = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
    sa = shadowOf(app = RuntimeEnvironment.getApplication());
    srv = TrainingServer.start();
    ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    net("wifi");
    String pkg = app.getPackageName();
    Bundle md = app.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA).metaData;
    for (String k : new TreeSet<>(md == null ? new HashSet<String>() : md.keySet())) o.println("meta-data " + k + "=" + md.get(k));
    Intent li = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
    List<ResolveInfo> ri = app.getPackageManager().queryIntentActivities(li, 0);
    start(li.setClassName(pkg, ri.isEmpty() ? pkg + ".ui.activity.WelcomeActivity" : ri.get(0).activityInfo.name));
    settle();
    o.println(HELP);
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
    for (String l; !st.isEmpty(); ) {
      o.print("> ");
      o.flush();
      if ((l = in.readLine()) == null || (l = l.trim()).equals("quit")) break;
      try {
        cmd(l.split("\\s")[0], l.replaceFirst("^\\S*\\s*", ""));
        settle();
      } catch (Throwable t) {
        o.println("error: " + t);
        for (int k = 0; k < t.getStackTrace().length && k < 6; k++) o.println("  at " + t.getStackTrace()[k]);
      }
    }
    o.println(st.isEmpty() ? "(the app has closed)" : "");
    srv.stop();
  }

  void cmd(String c, String a) throws Exception {
    if (c.equals("screen")) screen();
    else if (c.equals("tap")) click(find(a));
    else if (c.equals("type")) ((EditText) find(a.split("\\s")[0])).setText(a.replaceFirst("^\\S*\\s*", ""));
    else if (c.equals("back")) { // the window on top takes it
      if (dlg() != null) dlg().onBackPressed(); else if (pop() != null) pop().dismiss(); else top().onBackPressed();
    } else if (c.equals("wait")) for (int i = (int) (Double.parseDouble(a) * 10); i > 0; i--) step(30);
    else if (c.equals("net")) net(a);
    else if (c.equals("open")) // a link to a course (the app's lists show only chosen ones) opens its detail screen
      start(new Intent().setClassName(app, app.getPackageName() + ".ui.activity.DetailActivity").putExtra("course",
          new com.google.gson.Gson().fromJson(srv.course(Integer.parseInt(a.trim())), com.learn.sxzjpx.bean.CourseBean.class)));
    else if (c.equals("photo")) // the face SDK stand-in reads <files>/face.jpg
      o.println("copied to " + Files.copy(Paths.get(a), new File(app.getFilesDir(), "face.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING));
    else if (c.equals("wx")) { // the WeChat app's SendAuth answer once the user agrees (0) or not, as the SDK hands it on
      String[] w = a.split("\\s+");
      com.tencent.mm.opensdk.modelmsg.SendAuth.Resp r = new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
      r.code = w[0].equals("-") ? null : w[0];
      r.errCode = w.length > 1 ? Integer.parseInt(w[1]) : 0;
      Bundle b = new Bundle();
      r.toBundle(b);
      String p = "com.tencent.mm";
      start(new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity").putExtras(b)
          .putExtra("wx_token_key", p + ".openapi.token").putExtra("_mmessage_content", p).putExtra("_mmessage_sdkVersion", 1)
          .putExtra("_mmessage_appPackage", p).putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(p, 1, p)));
    } else if (!c.isEmpty()) o.println(HELP);
  }

  void step(long sleep) throws Exception { // 100 ms of app time, some real time for background threads
    ShadowLooper.shadowMainLooper().idleFor(100, TimeUnit.MILLISECONDS);
    Thread.sleep(sleep);
    follow();
  }

  void settle() throws Exception {
    for (int i = 0; i < 3; i++) step(80);
    if (sa.getShownToasts().size() > toasts) o.println("toast: " + ShadowToast.getTextOfLatestToast());
    toasts = sa.getShownToasts().size();
  }

  /** The system's part: services, activities, screen turns. */
  void follow() throws Exception {
    for (boolean more = true; more; ) {
      ShadowLooper.shadowMainLooper().idle();
      for (ActivityController a : new ArrayList<>(st)) web(act(a).getWindow().getDecorView());
      Intent i;
      while ((i = sa.getNextStartedService()) != null) svc(lastSvc = i).startCommand(0, 1);
      while ((i = sa.getNextStoppedService()) != null)
        if (svc.containsKey(i.getComponent().getClassName())) svc.remove(i.getComponent().getClassName()).destroy();
      for (ServiceConnection c : sa.getBoundServiceConnections()) // bound to the service started last
        if (lastSvc != null && conns.add(c)) c.onServiceConnected(lastSvc.getComponent(), ((Service) svc(lastSvc).get()).onBind(lastSvc));
      ActivityController c;
      for (more = false; (i = sa.getNextStartedActivity()) != null; more = true) start(i);
      for (int k = st.size() - 1; k >= 0; k--) if (act(st.get(k)).isFinishing()) more = kill(st.get(k));
      if (!st.isEmpty() && lvl.get(c = last(0)) < 2) { // the top one runs
        if (lvl.get(c) == 0) c.restart();
        lvl.put(c.resume(), 2);
      }
    }
    int r = st.isEmpty() ? -1 : top().getRequestedOrientation(); // 0 landscape, 1 portrait
    // Only the fixed landscape (0) and portrait (1) requests turn the screen here. Sensor, reverse
    // and other requested orientations are ignored, where Android would honour them.
    if ((r == 0 || r == 1) && app.getResources().getConfiguration().orientation != 2 - r) {
      RuntimeEnvironment.setQualifiers(r == 0 ? "+land" : "+port");
      last(0).configurationChange();
      o.println("(screen turned)");
    }
  }

  /** The web engine's part: a URL a WebView is asked to load is printed once and its page is in at once. */
  void web(View v) {
    if (v instanceof WebView) {
      String u = shadowOf((WebView) v).getLastLoadedUrl();
      if (u != null && !u.equals(pages.put(v, u))) {
        o.println("web: " + u);
        // Only onPageFinished is called. A real WebView would also report onPageStarted, progress
        // and load errors through its client.
        if (shadowOf((WebView) v).getWebViewClient() != null) shadowOf((WebView) v).getWebViewClient().onPageFinished((WebView) v, u);
      }
    }
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) web(((ViewGroup) v).getChildAt(i));
  }

  ServiceController svc(Intent i) throws Exception {
    String n = i.getComponent().getClassName();
    if (!svc.containsKey(n)) svc.put(n, Robolectric.buildService((Class) Class.forName(n), i).create());
    return svc.get(n);
  }

  void start(Intent i) throws Exception {
    ComponentName cn = i.getComponent();
    // An intent with no component, or one for another package, is printed and dropped. On Android
    // an implicit intent would be resolved, and a missing target would throw
    // ActivityNotFoundException.
    if (cn == null || !cn.getPackageName().equals(app.getPackageName())) { o.println("(no app here for " + i + ")"); return; }
    // Only FLAG_ACTIVITY_CLEAR_TOP and FLAG_ACTIVITY_CLEAR_TASK are honoured. With
    // FLAG_ACTIVITY_SINGLE_TOP, Android would pass the intent to the existing top activity's
    // onNewIntent, but here a new instance is always built.
    int f = i.getFlags(), j = st.size(); // CLEAR_TOP / CLEAR_TASK: st[j..] go once the new one is up
    for (int k = 0; (f & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && k < st.size(); k++)
      if (act(st.get(k)).getClass().getName().equals(cn.getClassName())) j = k;
    List<ActivityController> gone = new ArrayList<>(st.subList((f & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 ? 0 : j, st.size()));
    ActivityController below = st.isEmpty() ? null : last(0), c;
    if (below != null) down(below, 1);
    st.add(c = Robolectric.buildActivity((Class) Class.forName(cn.getClassName()), i).setup());
    lvl.put(c, 2);
    o.println("+ " + cn.getClassName());
    for (int k = gone.size() - 1; k >= 0; k--) kill(gone.get(k));
    if (st.contains(below) && !act(c).getWindow().isFloating() && !act(c).isFinishing()) down(below, 0);
  }

  boolean kill(ActivityController c) {
    st.remove(c);
    down(c, 0);
    lvl.remove(c.destroy());
    o.println("- " + act(c).getClass().getName());
    return true;
  }

  void down(ActivityController c, int to) {
    if (lvl.get(c) == 2 && to < 2) c.pause();
    if (lvl.get(c) >= 1 && to < 1) c.stop();
    lvl.put(c, Math.min(to, lvl.get(c)));
  }

  ActivityController last(int n) { return st.get(st.size() - 1 - n); }

  static Activity act(ActivityController c) { return (Activity) c.get(); }

  Activity top() { return act(last(0)); }

  Dialog dlg() { // the last one shown that still shows over this activity
    Dialog r = null;
    for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == top())) r = d;
    return r;
  }

  PopupWindow pop() {
    PopupWindow p = sa.getLatestPopupWindow();
    return p != null && p.isShowing() ? p : null;
  }

  /** The windows on screen, top first. */
  LinkedHashMap<String, View> roots() {
    LinkedHashMap<String, View> m = new LinkedHashMap<>();
    if (dlg() != null) m.put("dialog", dlg().getWindow().getDecorView());
    if (pop() != null) m.put("popup", pop().getContentView().getRootView());
    View v = top().getWindow().getDecorView();
    m.put("activity " + top().getClass().getName(), top().getWindow().isFloating() ? v : lay(v));
    return m;
  }

  View lay(View v) {
    v.measure(px(0) | 1 << 30, px(1) | 1 << 30); // MeasureSpec EXACTLY
    v.layout(0, 0, px(0), px(1));
    return v;
  }

  int px(int h) { return h == 0 ? top().getResources().getDisplayMetrics().widthPixels : top().getResources().getDisplayMetrics().heightPixels; }

  void walk(View v, int d, List<View> l, StringBuilder sb) {
    if (v.getVisibility() != View.VISIBLE || !(v instanceof WebView) && !v.getGlobalVisibleRect(new Rect())) return; // no engine sizes a WebView
    l.add(v);
    String id = idn(v), t = v instanceof TextView ? ((TextView) v).getText().toString() : "";
    if (v instanceof EditText && t.isEmpty() && ((EditText) v).getHint() != null) t = "(" + ((EditText) v).getHint() + ")";
    if (v instanceof WebView) t = Objects.toString(((WebView) v).getUrl(), "");
    if (v instanceof CompoundButton) t = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + t;
    if (!t.isEmpty() || !id.equals("-") && (v instanceof TextView || v.isClickable()))
      sb.append(new String(new char[d]).replace('\0', ' ')).append(v.getClass().getSimpleName()).append(' ').append(id)
          .append(t.isEmpty() ? "" : ": " + t.replace('\n', ' ')).append('\n');
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), d + 1, l, sb);
  }

  static String idn(View v) {
    try {
      return v.getId() >>> 24 == 0 || v.getId() == View.NO_ID ? "-" : v.getResources().getResourceEntryName(v.getId());
    } catch (Resources.NotFoundException e) {
      return "-";
    }
  }

  View find(String w) { // dialog, popup, then activity: id or text equal to w, else text containing w
    List<View> vs = new ArrayList<>();
    for (View r : roots().values()) walk(r, 0, vs, new StringBuilder());
    for (int pass = 0; pass < 2 && !w.isEmpty(); pass++)
      for (View v : vs) {
        String t = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        if (idn(v).equals(w) || t != null && (pass == 0 ? t.equals(w) : t.contains(w))) return v;
      }
    throw new IllegalArgumentException("no such view on screen: " + w);
  }

  void click(View v) { // like a finger: the nearest clickable view from v up, or the list that holds the row
    for (View u = v; u != null; u = u.getParent() instanceof View ? (View) u.getParent() : null)
      if (u.isClickable()) {
        if (u.isEnabled()) u.performClick();
        return;
      } else if (u.getParent() instanceof AdapterView) {
        AdapterView p = (AdapterView) u.getParent();
        p.performItemClick(u, p.getPositionForView(u), p.getItemIdAtPosition(p.getPositionForView(u)));
        return;
      }
  }

  void screen() throws Exception {
    LinkedHashMap<String, View> m = roots();
    List<String> ks = new ArrayList<>(m.keySet());
    Collections.reverse(ks);
    StringBuilder sb = new StringBuilder();
    Bitmap b = Bitmap.createBitmap(px(0), px(1), Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(b);
    if (top().getWindow().isFloating() && st.size() > 1) lay(act(last(1)).getWindow().getDecorView()).draw(c);
    for (String k : ks) {
      View v = m.get(k);
      walk(v, 0, new ArrayList<>(), sb.append("== ").append(k).append('\n'));
      WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
      c.save(); // a popup where its window is, others centred
      if ((lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) c.translate(lp.x, lp.y);
      else c.translate((b.getWidth() - v.getWidth()) / 2f, (b.getHeight() - v.getHeight()) / 2f);
      v.draw(c);
      c.restore();
    }
    File f = new File("screens/screen-" + ++shots + ".png").getAbsoluteFile();
    f.getParentFile().mkdirs();
    try (OutputStream os = new FileOutputStream(f)) {
      b.compress(Bitmap.CompressFormat.PNG, 100, os);
    }
    o.print(sb.append("picture: ").append(f).append('\n'));
  }

  void net(String m) { // the connectivity stand-in, then the CONNECTIVITY_ACTION broadcast
    if (!m.matches("off|wifi|mobile")) throw new IllegalArgumentException("net off|wifi|mobile");
    ShadowConnectivityManager sc = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
    sc.setActiveNetworkInfo(null);
    if (!m.equals("off")) sc.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        m.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    PrintStream e = System.err; // Robolectric reports every broadcast on System.err
    System.setErr(new PrintStream(new ByteArrayOutputStream()));
    // The broadcast carries no extras. On Android, CONNECTIVITY_ACTION also carries extras such as
    // EXTRA_NO_CONNECTIVITY when the network goes away.
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    System.setErr(e);
  }
}
