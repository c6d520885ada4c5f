/*
 * Tests Logger's file output and several Utils helpers under Robolectric, without the app's test
 * base. The logger test writes into a JUnit TemporaryFolder and switches file writing off in
 * finally, so tests that run after it do not append to that file.
 */
package com.fenvotor.proxyvpn.utils;

import android.util.Log;

import com.fenvotor.proxyvpn.models.ServerModel;
import com.rallezo.tool.core.Crypto;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ProfileManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsAndLoggerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void loggerWritesTheCallerToItsFileUntilSwitchedOff() throws Exception {
        File file = new File(folder.getRoot(), "app.log");
        Logger.setFilename(file.getPath());
        Logger.setWriteToFile(true);
        try {
            Logger.w("tag", "first");
            // With logging off, the call must return 0 and write nothing. That is why the file
            // ends with two lines, not three.
            Logger.setLogging(false);
            assertEquals(0, Logger.e("tag", "silenced"));
            Logger.setLogging(true);
            // The line pattern below expects logLocation to write level 3, which is Log.DEBUG,
            // with "location" as the tag.
            Logger.logLocation("second");
        } finally {
            Logger.setWriteToFile(false);
        }
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(2, lines.size());
        // Each line has three tab-separated fields: the level number, a field ending in the tag in
        // brackets, and [class:method:line]: message.
        String[] first = lines.get(0).split("\t");
        assertEquals(String.valueOf(Log.WARN), first[0]);
        assertTrue(first[1], first[1].endsWith(" (tag)"));
        assertTrue(first[2], first[2].matches("\\[UtilsAndLoggerTest:loggerWritesTheCallerToItsFileUntilSwitchedOff:\\d+\\]: first"));
        assertTrue(lines.get(1), lines.get(1).matches("3\t.* \\(location\\)\t\\[UtilsAndLoggerTest:.*\\]: second"));

        // A file under a folder that does not exist cannot be opened, and logInFile must then
        // return 0.
        Logger.setFilename(new File(folder.getRoot(), "missing/app.log").getPath());
        assertEquals(0, Logger.logInFile(Log.INFO, "tag", "lost"));
    }

    @Test
    public void serverNameIsTheCountryPartOfTheDns() {
        // For this name the expected result is "de", the text between "-" and the first ".".
        assertEquals("de", Utils.formatServerName("xx-de.vpn.example"));
    }

    @Test
    public void priorityKeepsServersUpToTheCategory() {
        ArrayList<ServerModel> servers = new ArrayList<>();
        for (int category = 1; category <= 3; category++) {
            ServerModel server = new ServerModel();
            server.setCategory(category);
            servers.add(server);
        }
        // The categories are 1, 2 and 3. A limit of 1 keeps only the category-1 server, and a
        // limit of 3 keeps all three.
        assertEquals(1, Utils.getPriorityServerList(servers, 1).size());
        assertEquals(3, Utils.getPriorityServerList(servers, 3).size());
    }

    @Test
    public void userNameIsCutAtThirtyCharactersAndEmptyNamesGiveNoPassword() {
        String longName = "abcdefghijklmnopqrstuvwxyz0123456789";
        String login = longName + "@mail.example";
        // The local part has 36 characters, so only its first 30 are kept, followed by "." and
        // md5(login + md5(login)). This login gets an empty default password.
        assertEquals(longName.substring(0, 30) + "." + Crypto.md5(login + Crypto.md5(login)), Utils.getUserName(login));
        assertEquals("", Utils.getDefaultPassword(login));

        // An empty local part leaves just "." plus the hash.
        assertEquals("." + Crypto.md5("@x" + Crypto.md5("@x")), Utils.getUserName("@x"));
        assertEquals("", Utils.getDefaultPassword("@x"));
        // For vpnuser, the password is the local part plus the first six hex characters of the md5
        // of a fixed phrase.
        assertEquals("vpnuser" + Crypto.md5("welcome12345").substring(0, 6), Utils.getDefaultPassword("vpnuser@mail.example"));
    }

    @Test
    public void revenueIsTheFirstWord() {
        assertEquals("4.99", Utils.getRevenue("4.99 EUR"));
        // An empty price gives an empty revenue rather than an exception.
        assertEquals("", Utils.getRevenue(""));
    }

    @Test
    public void profileNamesStayUnique() {
        ProfileManager profiles = ProfileManager.getInstance(RuntimeEnvironment.getApplication());
        VpnProfile profile = new VpnProfile(null);
        // With no profile of that name stored yet, the DNS name itself is used.
        profile.mName = Utils.getUniqueProfileName("xx-zz.vpn.example", RuntimeEnvironment.getApplication(), profile);
        assertEquals("xx-zz.vpn.example", profile.mName);
        profiles.addProfile(profile);
        for (int i = 0; i < 2; i++) {
            VpnProfile next = new VpnProfile(null);
            next.mName = Utils.getUniqueProfileName("xx-zz.vpn.example", RuntimeEnvironment.getApplication(), next);
            // Once the name is taken, each new profile gets a name starting with "converted
            // Profile" that no stored profile has. Adding each profile before the next call checks
            // that later profiles do not share a name.
            assertTrue(next.mName, next.mName.startsWith("converted Profile"));
            assertEquals(null, profiles.getProfileByName(next.mName));
            profiles.addProfile(next);
        }
    }
}
