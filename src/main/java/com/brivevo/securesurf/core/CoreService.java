/*
 * Runs the VPN as an Android service: start, stop and timer commands arrive as intent extras, and
 * every start and stop is posted to one operator thread, so they run one at a time in the order
 * they were posted. A start tests the candidate servers in parallel, group by group, and keeps the
 * first result that reports itself available. It then launches an ss-local process, establishes
 * the tun interface, launches tun2socks and hands it the tun descriptor over a local socket.
 * Progress goes to state listeners through updateProgress. Each failure becomes a result code that
 * onResult sends down the same stop path, where releaseResources tears down pollers, processes,
 * the descriptor and timers.
 */
package com.brivevo.securesurf.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import cloud.freevpn.core.JniHelper;

import com.brivevo.securesurf.MainActivity;
import com.brivevo.securesurf.R;
import com.brivevo.securesurf.base.BaseVpnService;
import com.brivevo.securesurf.client.service.bridge.viewmodel.SharedViewModel;
import com.brivevo.securesurf.config.ResultCodes;
import com.brivevo.securesurf.config.ServiceActions;
import com.brivevo.securesurf.config.StateChecks;
import com.brivevo.securesurf.core.callback.ResultCallback;
import com.brivevo.securesurf.core.device.NetworkInfoUtil;
import com.brivevo.securesurf.core.device.VpnAppUtil;
import com.brivevo.securesurf.core.monitor.ProxyWatcher;
import com.brivevo.securesurf.core.monitor.StatsPoller;
import com.brivevo.securesurf.core.notification.ServiceNotificationManager;
import com.brivevo.securesurf.core.ipc.ConnectionStateBroadcaster;
import com.brivevo.securesurf.core.ipc.ProxyPortProvider;
import com.brivevo.securesurf.core.ipc.ProxyStateBroadcaster;
import com.brivevo.securesurf.core.ipc.ServiceCallbackHolder;
import com.brivevo.securesurf.core.ipc.TrafficStatsBroadcaster;
import com.brivevo.securesurf.core.timer.ConnectionTimers;
import com.brivevo.securesurf.core.exception.EmptyListException;
import com.brivevo.securesurf.core.exception.InvalidServerException;
import com.brivevo.securesurf.core.exception.SendFdException;
import com.brivevo.securesurf.core.exception.DeviceInfoException;
import com.brivevo.securesurf.core.exception.ProbeFailureException;
import com.brivevo.securesurf.core.exception.ResultFailureException;
import com.brivevo.securesurf.core.exception.TaskFailureException;
import com.brivevo.securesurf.common.ActivityLauncher;
import com.brivevo.securesurf.common.AppLogger;
import com.brivevo.securesurf.helper.FeatureFlags;
import com.brivevo.securesurf.helper.ServerTester;
import com.brivevo.securesurf.common.ToastUtil;
import com.brivevo.securesurf.model.ConnectionInfo;
import com.brivevo.securesurf.model.VpnServer;
import com.brivevo.securesurf.model.ServerTestResult;
import com.brivevo.securesurf.process.ProcessGuard;
import com.brivevo.securesurf.util.AppInfo;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.ArrayUtils;

public class CoreService extends BaseVpnService implements ResultCallback {

    private static final String TAG = CoreService.class.getSimpleName();

    /**
     * Set from the server test in startVpn. The stop report and the notification read it, and it
     * is not cleared by releaseResources.
     */
    private VpnServer currentServer;
    private SharedViewModel statsProvider;
    private ProxyPortProvider portProvider;
    private ConnectionStateBroadcaster stateBroadcaster;
    private TrafficStatsBroadcaster trafficStatsBroadcaster;
    private ProxyStateBroadcaster proxyStateBroadcaster;
    private ServiceCallbackHolder callbackHolder;
    private ServiceNotificationManager notificationManager;
    private ConnectionTimers connectionTimers;
    private StatsPoller statsPoller;
    private ProxyWatcher proxyWatcher;
    private ProcessGuard ssLocalProcess;
    private ProcessGuard pendingProcess;
    private ProcessGuard tun2SocksProcess;

    /**
     * Volatile because onCreate writes it on the main thread while other threads, such as binder
     * calls that reach requestStop, read it when posting.
     */
    private volatile Handler operatorHandler;
    /**
     * Created in onCreate and quit in onDestroy. All start and stop work runs here, so the two
     * never overlap.
     */
    private HandlerThread operatorThread;

    {
        currentServer = null;
        ssLocalProcess = null;
        pendingProcess = null;
        tun2SocksProcess = null;
        statsProvider = null;
        portProvider = null;
        stateBroadcaster = null;
        trafficStatsBroadcaster = null;
        proxyStateBroadcaster = null;
        callbackHolder = null;
        statsPoller = null;
        proxyWatcher = null;
        // This runs before the field's own initializer further down, which also sets null, so
        // tunFd starts out null either way.
        tunFd = null;
        operatorThread = null;
        operatorHandler = null;
        notificationManager = null;
        connectionTimers = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, so older devices skip straight to creating
        // the collaborators.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> nc = new ArrayList<>();
            NotificationChannel valuesNotificationChannel = new NotificationChannel("channel_info",
                    "VPN Info",
                    NotificationManager.IMPORTANCE_LOW);
            nc.add(valuesNotificationChannel);
            NotificationChannel importantNotificationChannel = new NotificationChannel("channel_important",
                    "Important",
                    NotificationManager.IMPORTANCE_HIGH);
            nc.add(importantNotificationChannel);
            nm.createNotificationChannels(nc);
        }
        // The operator thread must exist before onStartCommand can post work, which is why it is
        // built here and not lazily.
        operatorThread = new HandlerThread("core-service-operator");
        operatorThread.start();
        operatorHandler = new Handler(operatorThread.getLooper());
        statsProvider = new SharedViewModel(getApplication());
        portProvider = new ProxyPortProvider();
        stateBroadcaster = new ConnectionStateBroadcaster(this);
        trafficStatsBroadcaster = new TrafficStatsBroadcaster(this);
        proxyStateBroadcaster = new ProxyStateBroadcaster(this);
        callbackHolder = new ServiceCallbackHolder(this);
        notificationManager = new ServiceNotificationManager(this);
        connectionTimers = new ConnectionTimers(this);
    }

    @Override
    public void onDestroy() {
        // Work already due still runs; then the operator thread ends with this instance.
        operatorThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            String action = intent.getStringExtra("extra_key_method");
            // Both calls post to the same operator thread, so a running session is fully torn down
            // before the new start runs.
            if (TextUtils.equals(action, "extra_value_method_start")) {
                ConnectionInfo cs = getConnectionState();
                if (StateChecks.isConnected(cs.getState())) {
                    stopVpn(false);
                }
                startVpn(intent.getParcelableArrayListExtra("extra_key_vpn_server_list"));
            } else if (TextUtils.equals(action, "extra_value_method_stop")) {
                stopVpn(true);
            } else if (TextUtils.equals(action, "extra_value_method_update_counter")) {
                int time = intent.getIntExtra("extra_key_update_counter_time", 0);
                // A missing or zero extra reads as 0 and is ignored, and time is only added while
                // connected.
                if (time > 0) {
                    ConnectionInfo cs = getConnectionState();
                    if (StateChecks.isConnected(cs.getState())) {
                        if (connectionTimers != null) {
                            connectionTimers.addRemainingTime(time);
                        }
                    }
                }
            } else if (TextUtils.equals(action, "extra_value_method_disconnect_counter")) {
                ConnectionInfo cs = getConnectionState();
                if (StateChecks.isConnected(cs.getState())) {
                    if (connectionTimers != null) {
                        connectionTimers.startDisconnectTimer();
                    }
                }
            }
        }
        // Not sticky: if the system kills the service it is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onRevoke() {
        AppLogger.e(TAG, "on revoke");
        stopVpn(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // One binder answers the system's VPN binding and another the app's own IPC. Any other
        // action gets null.
        String action = intent == null ? null : intent.getAction();
        if (TextUtils.equals("android.net.VpnService", action)) {
            return super.onBind(intent);
        }
        if (TextUtils.equals(ServiceActions.coreServiceAction, action)) {
            return callbackHolder.getCallback();
        }
        return null;
    }

    private void stopAndReport(final int result, final boolean launchApp) {
        operatorHandler.post(() -> {
            AppLogger.e(TAG, "stop vpn");
            // Server details, connected time and traffic totals are read before progress state 5
            // and the release, so the report describes the session that is ending.
            String regionCode = currentServer == null ? null : currentServer.getRegionCode();
            String serverIP = currentServer == null ? null : currentServer.getServerIp();
            long connectedTime = getConnectedTime();
            // The traffic buffer holds two longs: the upload total at byte offset 0 and the
            // download total at offset 8. When no buffer has been published yet, both count as 0.
            ByteBuffer statsBuf = statsProvider.getPackets().getValue();
            long uploadTotal = statsBuf == null ? 0 : statsBuf.getLong(0);
            long downloadTotal = statsBuf == null ? 0 : statsBuf.getLong(8);
            updateProgress(5, result, 0);
            // Teardown sits between state updates 5 and 6, so listeners see both the start and the
            // end of the stop.
            releaseResources();
            updateProgress(6, result, 0);
            setNotificationState(-1);
            notificationManager.stopForegroundNotification();
            // Only an explicit stop relaunches the app with the session summary as extras. Failure
            // reports through onResult pass false.
            if (launchApp) {
                PackageManager pm = getPackageManager();
                if (pm != null) {
                    Intent back = pm.getLaunchIntentForPackage(AppInfo.getInstance().getPackageName());
                    back.putExtra("key_extra_action", 3);
                    back.putExtra("key_extra_region_code", regionCode);
                    back.putExtra("key_extra_server_ip", serverIP);
                    back.putExtra("key_extra_connected_milli_seconds", connectedTime);
                    back.putExtra("key_extra_upload_total", uploadTotal);
                    back.putExtra("key_extra_download_total", downloadTotal);
                    startActivity(back);
                }
            }
            try {
                // The pause holds the operator thread briefly, so the next queued start waits
                // before it begins.
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
        });
    }

    private void stopVpn(final boolean launchApp) {
        stopAndReport(ResultCodes.codeUnknown, launchApp);
    }

    /**
     * Public entry for stopping that is not guarded by state. Like every stop it is queued on the
     * operator thread.
     */
    public void requestStop(final boolean launchApp) {
        stopVpn(launchApp);
    }

    /**
     * Checks the state at call time; the stop itself still runs later on the operator thread.
     */
    public void stopVpnIfConnected(final boolean launchApp) {
        if (StateChecks.isConnected(getConnectionState().getState())) {
            stopVpn(launchApp);
        }
    }

    @Override
    public void onResult(int status, String data) {
        AppLogger.e(TAG, "on error");
        stopAndReport(status, false);
    }

    public void addTrafficStatsListener(ICoreServiceConnectedCallback callback) {
        trafficStatsBroadcaster.register(callback);
    }

    public void addEventListener(ICoreServiceConnectedEventCallback callback) {
        proxyStateBroadcaster.register(callback);
    }

    public void addConnectionListener(ICoreServiceStateCallback callback) {
        stateBroadcaster.register(callback);
    }

    public void removeTrafficStatsListener(ICoreServiceConnectedCallback callback) {
        trafficStatsBroadcaster.unregister(callback);
    }

    public void removeEventListener(ICoreServiceConnectedEventCallback callback) {
        proxyStateBroadcaster.unregister(callback);
    }

    public void removeConnectionListener(ICoreServiceStateCallback callback) {
        stateBroadcaster.unregister(callback);
    }

    public void updateProgress(int state, int result, int progress) {
        stateBroadcaster.updateState(state, result, progress);
    }

    public long getConnectedTime() {
        return stateBroadcaster.getConnectedDuration();
    }

    public VpnServer getCurrentServer() {
        return currentServer;
    }

    public ServiceNotificationManager getNotificationManager() {
        return notificationManager;
    }

    public ConnectionInfo getConnectionState() {
        return stateBroadcaster.getState();
    }

    public SharedViewModel getStatsProvider() {
        return statsProvider;
    }

    public void setNotificationState(int state) {
        proxyStateBroadcaster.setState(state);
    }

    public void showNotification(int connectTime, String regionCode, String serverIP) {
        proxyStateBroadcaster.updateState(connectTime, regionCode, serverIP);
    }

    /**
     * Wraps one server probe so the completion service can run it on the test pool and return
     * results in completion order.
     */
    private class ServerTestTask implements Callable<ServerTestResult> {

        private VpnServer serverNode;

        public ServerTestTask(VpnServer serverNode) {
            this.serverNode = serverNode;
        }

        @Override
        public ServerTestResult call() {
            return ServerTester.testServer(serverNode, 8000, 6000);
        }
    }

    private void startVpn(final List<VpnServer> vpnServerList) {
        operatorHandler.post(() -> {
            AppLogger.e(TAG, "startCoreService vpn");
            // Going foreground comes first, so the service is already promoted before the slow
            // permission and server checks.
            notificationManager.startForegroundNotification();
            notificationManager.cancelUsageLimit();

            if (!checkVpnPermission()) {
                updateProgress(1, ResultCodes.codeUnknown, 0);
                return;
            }
            int state = getConnectionState().getState();
            // A start while not disconnected is dropped silently, so repeated start requests do
            // not stack.
            if (!StateChecks.isDisconnected(state)) {
                return;
            }
            updateProgress(2, ResultCodes.codeUnknown, 0);
            // Releasing first clears anything left by an earlier session before new processes and
            // a new tun are created.
            releaseResources();
            try {
                currentServer = testServers(vpnServerList, 0);
                updateProgress(2, ResultCodes.codeUnknown, 100);
            } catch (EmptyListException e) {
                e.printStackTrace();
                // Each exception type maps to its own result code, and onResult then posts a stop
                // that runs once this runnable returns.
                onResult(ResultCodes.code2009, null);
                return;
            } catch (TaskFailureException e) {
                e.printStackTrace();
                onResult(ResultCodes.code2010, null);
                return;
            }
            // The state is read again after the long test, and the start only goes on if it is
            // still testing. The same recheck follows process startup.
            state = getConnectionState().getState();
            if (!StateChecks.isTesting(state)) {
                return;
            }
            updateProgress(3, ResultCodes.codeUnknown, 0);
            // The poller and watcher start before the processes, and releaseResources shuts them
            // down on every failure path.
            statsPoller = new StatsPoller(this, this);
            statsPoller.start();
            proxyWatcher = new ProxyWatcher(this, null);
            proxyWatcher.start();
            try {
                // ss-local must start first: tun2socks points at the local SOCKS port that
                // ss-local was told to listen on.
                startSsLocal();
                startTun2Socks();
            } catch (InvalidServerException e) {
                e.printStackTrace();
                onResult(ResultCodes.code2003, null);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                onResult(ResultCodes.code2004, null);
                return;
            } catch (DeviceInfoException e) {
                e.printStackTrace();
                onResult(ResultCodes.code2002, null);
                return;
            } catch (ProbeFailureException e) {
                e.printStackTrace();
                onResult(ResultCodes.code2005, null);
                return;
            } catch (ResultFailureException e) {
                e.printStackTrace();
                onResult(ResultCodes.code2006, null);
                return;
            } catch (SendFdException e) {
                e.printStackTrace();
                onResult(ResultCodes.code2007, null);
                return;
            }
            state = getConnectionState().getState();
            if (!StateChecks.isConnecting(state)) {
                return;
            }
            if (currentServer != null) {
                connectionTimers.saveConnectedAdUnit(currentServer.getAdUnit());
            }
            String regionCode = currentServer == null ? "" : currentServer.getRegionCode();
            String serverIP = currentServer == null ? "" : currentServer.getServerIp();
            // Shown as soon as the processes are up, before the two-second pause and the switch to
            // state 4.
            showNotification(300,
                    regionCode, serverIP);
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {

            }
            updateProgress(4, ResultCodes.codeUnknown, 0);
            // The remaining-time countdown starts only once state 4 has been published.
            connectionTimers.startRemainingTimer();

            PackageManager pm = getPackageManager();
            if (pm != null) {
                Intent back = pm.getLaunchIntentForPackage(AppInfo.getInstance().getPackageName());
                back.putExtra("key_extra_action", 2);
                startActivity(back);
            }
        });
    }

    /**
     * Each member is stopped and then nulled, so calling this twice, or with nothing running, does
     * no harm.
     */
    private void releaseResources() {
        if (statsPoller != null) {
            statsPoller.shutdown();
            statsPoller = null;
        }
        if (proxyWatcher != null) {
            proxyWatcher.shutdown();
            proxyWatcher = null;
        }
        if (ssLocalProcess != null) {
            ssLocalProcess.stop();
            ssLocalProcess = null;
        }
        if (tun2SocksProcess != null) {
            tun2SocksProcess.stop();
            tun2SocksProcess = null;
        }
        if (pendingProcess != null) {
            pendingProcess.stop();
            pendingProcess = null;
        }
        if (tunFd != null) {
            try {
                tunFd.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared in finally so that a failed close cannot leave a stale descriptor behind
                // for the next session.
                tunFd = null;
            }
        }
        if (connectionTimers != null) {
            connectionTimers.cancelRemainingTimer();
            connectionTimers.cancelDisconnectTimer();
            connectionTimers.clearConnectedAdUnit();
        }
    }

    private boolean checkVpnPermission() {
        try {
            // prepare returns an intent when the user has not yet granted VPN consent, and null
            // when consent is already in place.
            Intent intent = VpnService.prepare(this);
            if (intent != null) {
                AppLogger.e(TAG, "vpn service need prepare");
                // The stop is queued behind the current runnable, so it runs after this start has
                // returned.
                stopVpn(false);
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("key_extra_action", 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityLauncher.start(this, intent);
                return false;
            }
            return true;
        } catch (Exception e) {
            ToastUtil.show(getApplicationContext(),
                    "Your device does not support VPN Services.\nPlease make sure your VPN permission is ON in the system settings.");
            return false;
        }
    }

    private ParcelFileDescriptor tunFd = null;

    // establishes the tun interface, retrying a few times with a growing delay
    private int establishTun(VpnService.Builder builder) throws ProbeFailureException, ResultFailureException {
        if (builder == null) {
            throw new ResultFailureException();
        }
        Exception e = null;
        for (int retry = 1; retry < 5; retry++) {
            try {
                tunFd = builder.establish();
                // The error is reset after each call that does not throw, so only the outcome of
                // the final attempt picks the exception type.
                e = null;
            } catch (Exception exception) {
                e = exception;
                e.printStackTrace();
            }
            if (tunFd != null) {
                break;
            }
            prepare(this);
            try {
                Thread.sleep(1000L * retry);
            } catch (InterruptedException interrupted) {
                interrupted.printStackTrace();
            }
        }
        if (e != null) {
            throw new ProbeFailureException();
        }
        if (tunFd == null) {
            throw new ResultFailureException();
        }
        return tunFd.getFd();
    }

    /**
     * ss-local
     */
    private void startSsLocal() throws InvalidServerException, DeviceInfoException, IOException {
        if (currentServer == null) {
            throw new InvalidServerException();
        }
        String serverIP = currentServer.getServerIp();
        int serverPort = currentServer.getServerPort();
        String serverPassword = currentServer.getPassword();
        String encryptMethod = currentServer.getEncryptMethod();
        // A port of 0 counts as missing, just like an empty address, password or method.
        if (TextUtils.isEmpty(serverIP) || serverPort == 0 || TextUtils.isEmpty(serverPassword)
                || TextUtils.isEmpty(encryptMethod)) {
            throw new InvalidServerException();
        }
        String miui = NetworkInfoUtil.getMiui(this);
        String emui = NetworkInfoUtil.getEmui(this);
        String locale = String.valueOf(NetworkInfoUtil.getLocale());
        String imsi = NetworkInfoUtil.getImsi(this);
        // Only these two values are required; the locale and IMSI values are passed on even when
        // empty.
        if (TextUtils.isEmpty(miui) || TextUtils.isEmpty(emui)) {
            throw new DeviceInfoException();
        }
        // The binary ships as a native library, so it is run from the app's native library
        // directory.
        String executable = this.getApplicationInfo().nativeLibraryDir + "/libmobass-local.so";
        String[] args = {
                executable,
                "-V",
                "-u",
                "-b", "127.0.0.1",
                "-s", serverIP,
                "-p", String.valueOf(serverPort),
                "-l", String.valueOf(portProvider.getPort()),
                "-k", serverPassword,
                "-m", encryptMethod,
                "-t", String.valueOf(600),
                "-x", miui,
                "-y", emui,
                "-C", locale,
                "-I", imsi,
                "-M", NetworkInfoUtil.getModel(this.getApplicationContext())};

        if (FeatureFlags.isFastOpenEnabled()) {
            args = ArrayUtils.add(args, "--fast-open");
        }
        ProcessGuard p = new ProcessGuard(this, args);
        p.start(new SsLocalExitListener(this));
        ssLocalProcess = p;
    }

    private void startTun2Socks() throws SendFdException, ProbeFailureException, ResultFailureException, IOException {
        String tunAddress = String.format(Locale.ENGLISH, "26.26.26.%s", "1");
        String tun2SocksAddress = String.format(Locale.ENGLISH, "26.26.26.%s", "2");

        String tunAddress6 = String.format(Locale.ENGLISH, "fdfe:dcba:9876::%s", "1");
        String tun2SocksAddress6 = String.format(Locale.ENGLISH, "fdfe:dcba:9876::%s", "2");

        int socksPort = portProvider.getPort();

        VpnService.Builder builder = new VpnService.Builder();
        builder.setSession(getResources().getString(R.string.common_app_name))
                .setMtu(1500)
                .addAddress(tunAddress, 24)
                .addDnsServer("8.8.8.8")
                .addAddress(tunAddress6, 126)
                .addRoute("::", 0);
        builder.addRoute("0.0.0.0", 0);
        if (VpnAppUtil.hasDisallowedApps()) {
            List<String> appList = VpnAppUtil.getDisallowedApps(this);
            for (String pkgName : appList) {
                // The app's own package is skipped, so it is never added as a disallowed
                // application.
                if (TextUtils.equals(pkgName, AppInfo.getInstance().getPackageName())) {
                    continue;
                }
                try {
                    builder.addDisallowedApplication(pkgName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    AppLogger.e(TAG, "disallowed proxy apps add err for invalid package name");
                }
            }
        }

        // This local int shadows the ParcelFileDescriptor field of the same name; it is the raw
        // number passed to tun2socks.
        int tunFd = establishTun(builder);

        String executable = this.getApplicationInfo().nativeLibraryDir + "/libmobatun2ss.so";

        String[] args = {executable,
                "--netif-ipaddr", tun2SocksAddress,
                "--netif-netmask", "255.255.255.0",
                "--socks-server-addr", "127.0.0.1:" + socksPort,
                "--tunfd", String.valueOf(tunFd),
                "--tunmtu", String.valueOf(1500),
                "--sock-path", "sock_path",
                "--loglevel", "3"};

        args = ArrayUtils.add(args, "--netif-ip6addr");
        args = ArrayUtils.add(args, tun2SocksAddress6);
        args = ArrayUtils.add(args, "--enable-udprelay");
        ProcessGuard p = new ProcessGuard(this, args);
        p.start(new Tun2SocksExitListener(this));
        tun2SocksProcess = p;
        boolean sendSuccess = sendTunFd(tunFd);
        if (!sendSuccess) {
            throw new SendFdException();
        }
    }

    /**
     * Servers keep their input order within each group. For example, ids 2,1,2 give {1:[b],
     * 2:[a,c]}.
     */
    private HashMap<Integer, List<VpnServer>> groupByGroupId(List<VpnServer> servers) {
        HashMap<Integer, List<VpnServer>> groups = new HashMap<>();
        for (int i = 0; i < servers.size(); i++) {
            VpnServer server = servers.get(i);
            int groupId = server.getGroupId();
            List<VpnServer> sl = groups.get(groupId);
            if (sl == null) {
                sl = new ArrayList<>();
                groups.put(groupId, sl);
            }
            sl.add(server);
        }
        return groups;
    }

    /**
     * Sleeps before each of up to ten sends, starting at 30 ms and doubling: 30, 60, 120 … 15360
     * ms, about 30.7 s in total. This gives tun2socks time to create its socket in the files
     * directory. A descriptor of -1 skips straight to failure.
     */
    private boolean sendTunFd(int tunFd) {
        if (tunFd != -1) {
            for (int i = 0; i < 10; i++) {
                try {
                    Thread.sleep(30L << i);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                String sockPath = new File(getFilesDir(), "sock_path").getAbsolutePath();
                if (JniHelper.sendFd(tunFd, sockPath) != -1) {
                    AppLogger.e(TAG, "send fd to sock path successfully");
                    return true;
                }
            }
        }
        AppLogger.e(TAG, "send fd to sock path unsuccessfully");
        return false;
    }

    private boolean isCancelled(ExecutorService es) {
        // Thread.interrupted also clears the flag, so an interrupt is reported only once.
        if (Thread.interrupted()) {
            return true;
        }
        if (es.isShutdown()) {
            return true;
        }
        return false;
    }

    private void submitTests(ExecutorService es, CompletionService<ServerTestResult> completionService,
                             List<VpnServer> servers) {
        // Stops at the first cancel or rejection. Once shutdownNow has run, further submits are
        // rejected.
        for (VpnServer server : servers) {
            if (isCancelled(es)) {
                break;
            }
            try {
                completionService.submit(new ServerTestTask(server));
            } catch (RejectedExecutionException ie) {
                ie.printStackTrace();
                break;
            }
        }
    }

    private void scheduleTests(Handler handler, ExecutorService es,
                               CompletionService<ServerTestResult> completionService,
                               List<VpnServer> vpnServerList) {
        if (isCancelled(es)) {
            return;
        }
        // use groupId to schedule test tasks
        HashMap<Integer, List<VpnServer>> grouped = groupByGroupId(vpnServerList);
        ArrayList<Integer> sortedKeys = new ArrayList<>(grouped.keySet());
        Collections.sort(sortedKeys);
        int offset = 0;
        for (final Integer gid : sortedKeys) {
            handler.postDelayed(() -> {
                List<VpnServer> servers = grouped.get(gid);
                submitTests(es, completionService, servers);
            }, 200 * offset++);
        }
    }

    /**
     * Takes results in completion order until one reports available, skipping null results. An
     * ExecutionException ends the wait with null. Before each take the progress is 99*(i+1)/total,
     * so with total=4 it reads 24, 49, 74 and then 99. Retry rounds skip these updates, but 99 is
     * always sent at the end.
     */
    private VpnServer waitForBestServer(ExecutorService es,
                                              CompletionService<ServerTestResult> completionService,
                                              int total, boolean secondTry) {
        VpnServer bestServer = null;
        try {
            if (!isCancelled(es)) {
                for (int i = 0; i < total; i++) {
                    if (!secondTry) {
                        updateProgress(2, ResultCodes.codeUnknown, (99 * (i + 1)) / total);
                    }
                    Future<ServerTestResult> future = completionService.take();
                    ServerTestResult r = future.get();
                    if (r == null) {
                        continue;
                    }
                    if (r.isAvailable()) {
                        bestServer = r.getServer();
                        break;
                    }
                }
            }
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        } catch (ExecutionException ee) {
            ee.printStackTrace();
        } finally {
            updateProgress(2, ResultCodes.codeUnknown, 99);
        }
        return bestServer;
    }

    private void shutdownTesting(HandlerThread thread, ExecutorService es) {
        try {
            // Quitting the looper drops test groups not yet posted, and shutdownNow interrupts
            // running probes. The winner has already been chosen by this point.
            thread.quit();
            es.shutdownNow();
        } catch (SecurityException se) {
            se.printStackTrace();
        }
    }

    /**
     * Each round gets a fresh 10-thread pool and testing thread, and both are shut down before any
     * retry. When a round finds nothing, rounds with retryCount 0, 1 and 2 sleep one second and
     * recurse, so there are four rounds at most, and the fourth throws TaskFailureException. An
     * interrupted sleep returns null without retrying.
     */
    private VpnServer testServers(List<VpnServer> vpnServerList, int retryCount) throws TaskFailureException, EmptyListException {
        if (vpnServerList == null || vpnServerList.size() == 0) {
            throw new EmptyListException();
        } else {
            VpnServer bestServer = null;
            int total = vpnServerList.size();
            ExecutorService es = Executors.newFixedThreadPool(10);
            CompletionService<ServerTestResult> completionService = new ExecutorCompletionService<>(es);
            HandlerThread testingThread = new HandlerThread("core-service-testing");
            testingThread.start();
            Handler handler = new Handler(testingThread.getLooper());
            if (retryCount == 0) {
                // Only the first round shows this starting value. It uses integer division, so 3
                // servers give 16, and 51 or more give 0.
                updateProgress(2, ResultCodes.codeUnknown, 50 / total);
            }
            scheduleTests(handler, es, completionService, vpnServerList);
            bestServer = waitForBestServer(es, completionService, total, retryCount > 0);
            shutdownTesting(testingThread, es);
            if (bestServer == null) {
                if (retryCount > 2) {
                    throw new TaskFailureException();
                } else {
                    Log.e(TAG, "testingV3: retry testingV3 " + (retryCount + 1));
                    try {
                        Thread.sleep(1000L);
                        bestServer = testServers(vpnServerList, retryCount + 1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.e(TAG, "best = " + (bestServer != null ? bestServer.getServerIp() : " null") + ", retryCount:" + retryCount);
            return bestServer;
        }
    }
}
