// Stand-in for the tunnel device: a Robolectric shadow of android.net.VpnService.Builder (test
// scope). Robolectric's real Builder needs hidden platform API (addAddress ends in
// NoSuchMethodError) and establish() needs the system VPN service; this shadow keeps what the
// builder is given and hands out a temporary file as the tun descriptor.
package com.brivevo.securesurf.shadow;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shadow of {@link VpnService.Builder}; use with {@code @Config(shadows = ShadowVpnServiceBuilder.class)}.
 * Addresses and routes are kept as "address/prefixLength". {@link #getLastEstablished()} gives the
 * builder whose establish() was called last.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {

    private static volatile ShadowVpnServiceBuilder lastEstablished;

    @RealObject
    private VpnService.Builder realBuilder;

    private String session;
    private int mtu;
    private final List<String> addresses = new ArrayList<>();
    private final List<String> routes = new ArrayList<>();
    private final List<String> dnsServers = new ArrayList<>();
    private final List<String> disallowedApplications = new ArrayList<>();
    private File tunFile;

    @Implementation
    protected VpnService.Builder setSession(String session) {
        this.session = session;
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder setMtu(int mtu) {
        this.mtu = mtu;
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        // No checks here: Android's Builder throws IllegalArgumentException for a bad address or
        // prefix length, as in addRoute and setMtu.
        addresses.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return realBuilder;
    }

    /**
     * As on Android, a package that is not installed is refused with NameNotFoundException.
     */
    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName)
            throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        disallowedApplications.add(packageName);
        return realBuilder;
    }

    /**
     * Opens a new temporary file read-write as the tun interface.
     */
    @Implementation
    protected ParcelFileDescriptor establish() {
        try {
            tunFile = File.createTempFile("tun", ".dev");
            tunFile.deleteOnExit();
            // Unlike Android, this never returns null for an app not prepared, and the file reads
            // end-of-file instead of waiting for packets.
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(tunFile, ParcelFileDescriptor.MODE_READ_WRITE);
            lastEstablished = this;
            return pfd;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create interface", e);
        }
    }

    /** The builder whose establish() was called last, or null. */
    public static ShadowVpnServiceBuilder getLastEstablished() {
        return lastEstablished;
    }

    @Resetter
    public static void reset() {
        lastEstablished = null;
    }

    public String getSession() {
        return session;
    }

    public int getMtu() {
        return mtu;
    }

    public List<String> getAddresses() {
        return Collections.unmodifiableList(addresses);
    }

    public List<String> getRoutes() {
        return Collections.unmodifiableList(routes);
    }

    public List<String> getDnsServers() {
        return Collections.unmodifiableList(dnsServers);
    }

    public List<String> getDisallowedApplications() {
        return Collections.unmodifiableList(disallowedApplications);
    }

    /** The temporary file the last establish() opened, or null. */
    public File getTunFile() {
        return tunFile;
    }
}
