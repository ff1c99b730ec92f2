/*
 * Configures install and uninstall of an SDK product for the installer framework. A static block
 * loads display names and the shortcut folder from names.properties, and initStrings later fills
 * the version into them and builds the registry key, so install, uninstall and getSoftwareNames
 * call it first. install points emulator files at the chosen JDK, creates desktop and menu
 * shortcuts, writes registry entries on Windows and saves system.properties under the install
 * location. uninstall removes the shortcuts and registry key, and removes user data when no other
 * instance remains; both read one cached Properties object loaded from that file.
 */
package com.sun.cdc.installer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.netbeans.installer.Installer;
import org.netbeans.installer.product.Registry;
import org.netbeans.installer.product.components.Product;
import org.netbeans.installer.product.components.j2mesdk.SDKProductConfigurationLogic;
import org.netbeans.installer.utils.ErrorManager;
import org.netbeans.installer.utils.FileUtils;
import org.netbeans.installer.utils.LogManager;
import org.netbeans.installer.utils.ResourceUtils;
import org.netbeans.installer.utils.StringUtils;
import org.netbeans.installer.utils.SystemUtils;
import org.netbeans.installer.utils.UiUtils;
import org.netbeans.installer.utils.exceptions.InstallationException;
import org.netbeans.installer.utils.exceptions.NativeException;
import org.netbeans.installer.utils.exceptions.UninstallationException;
import org.netbeans.installer.utils.helper.Version;
import org.netbeans.installer.utils.helper.swing.j2mesdk.SoftwareNames;
import org.netbeans.installer.utils.progress.Progress;
import org.netbeans.installer.utils.system.j2mesdk.SDKExtraUtils;
import org.netbeans.installer.utils.system.j2mesdk.ShortcutListGenerator;
import org.netbeans.installer.utils.system.shortcut.FileShortcut;
import org.netbeans.installer.utils.system.shortcut.LocationType;
import org.netbeans.installer.utils.system.windows.WindowsRegistry;
import org.netbeans.installer.wizard.components.WizardComponent;
import org.netbeans.installer.wizard.components.actions.SearchForJavaAction;
import org.netbeans.installer.wizard.components.actions.j2mesdk.UninstallPreviousVersionAction;
import org.netbeans.installer.wizard.components.panels.j2mesdk.CheckPanel;
import org.netbeans.installer.wizard.components.panels.j2mesdk.JdkAndDestinationPanel;
import org.netbeans.installer.wizard.components.panels.j2mesdk.ProductUpdatePanel;

public class JMESDKConfigurationLogic extends SDKProductConfigurationLogic
{

    /**
     * Desktop shortcut rebuilt by genDesktopShortcut; that method must run before install creates,
     * or uninstall removes, this shortcut.
     */
    private FileShortcut ds;
    /**
     * Built lazily by getWizardComponents and then reused on later calls.
     */
    List<WizardComponent> installComp;
    List<WizardComponent> uninstallComp;
    /**
     * Loaded on first use by getSystemProperties; install adds keys to it and writes it back to
     * disk.
     */
    private Properties systemProperties = null;
    private static final String JDK_MIN_VERSION = "1.6.0";
    /**
     * Until initStrings runs, these names may still hold the ${short.version} placeholder from
     * names.properties.
     */
    private static String SHORT_SOFTWARE_NAME;
    private static String LONG_SOFTWARE_NAME;
    private static String SHORTCUT_LOCATION;
    private static String REG_KEY;
    private static String RUN_REG_KEY;
    private static Properties namesprop = new Properties();
    /**
     * Static, so the version substitution in initStrings happens once per class load rather than
     * once per instance.
     */
    private static boolean initialized = false;
    /**
     * Created per instance, after static init, so the static strings it uses are already set;
     * uninstall reads its checkbox value.
     */
    private CheckPanel panel = new CheckPanel(CHECKPANEL_TEXT_UNINSTALL, CHECKPANEL_DESCRIPTION);
    /**
     * Stays false when the admin check throws, so failure falls back to per-user shortcut and
     * registry locations.
     */
    private static boolean admin = false;

    static {
        // Runs before the later static field initializers, so SHORT_SOFTWARE_NAME is already set
        // when CHECKPANEL_TEXT_UNINSTALL is built below.
        try {namesprop.load(
                    ResourceUtils.getResource("names.properties", JMESDKConfigurationLogic.class.getClassLoader()));
            LONG_SOFTWARE_NAME = namesprop.getProperty("toolkit.longname");
            SHORT_SOFTWARE_NAME = namesprop.getProperty("toolkit.shortname");
            SHORTCUT_LOCATION = namesprop.getProperty("toolkit.shortcut.path.name");
        } catch (IOException ex) {
            LogManager.log(ex);
            // A missing resource is reported as critical, and the three names stay null.
            ErrorManager.notifyCritical("Cannot load names.properties.");
        }
    }

    @Override
    public String[] getProhibitedInstallationPathParts() {
        // Copies the inherited parts into an array one slot longer, e.g. three inherited parts
        // give a four-element result with the comma last.
        String[] defaultParts = super.getProhibitedInstallationPathParts();
        String[] ret = new String[defaultParts.length + 1];
        for (int i = 0; i < defaultParts.length; i++) {
            ret[i] = defaultParts[i];
        }
        ret[defaultParts.length] = ","; // Disallow commas in any part of the path
        return ret;
    }
    static private LocationType LOCATION_TYPE;
    static
    {
        try
        {
            // Decides which shortcut location and registry root the install and uninstall steps
            // use.
            admin = SystemUtils.isCurrentUserAdmin();
        }
        catch (NativeException e)
        {
            LogManager.log(e);
        }

        if (admin)
        {
            LOCATION_TYPE = LocationType.ALL_USERS_START_MENU;
            // Passed as the root to every registry call in install and uninstall: 2 for admins, 1
            // otherwise.
            REGISTRY_LOCATION = 2;
        }
        else
        {
            LOCATION_TYPE = LocationType.CURRENT_USER_START_MENU;
            REGISTRY_LOCATION = 1;
        }
    }
    private final static String MAIN_CATEGORY = "Development"; //NOI18N
    /**
     * Has no initializer, so the value assigned in the static block above is kept.
     */
    private static int REGISTRY_LOCATION;
    private static final String USER_DIR_CHECKBOX_TEXT = ResourceUtils.getString(JMESDKConfigurationLogic.class, "user.dir.checkbox.text");
    private static final String USER_DIR_CHECKBOX_PROPERTY = "user.dir.checkbox";
    private static final String CHECKPANEL_TEXT_UNINSTALL = ResourceUtils.getString(JMESDKConfigurationLogic.class, "checkpanel.text.uninstall", new Object[]
            {
                SHORT_SOFTWARE_NAME
            });
    private static final String CHECKPANEL_DESCRIPTION = ResourceUtils.getString(JMESDKConfigurationLogic.class, "checkpanel.description");
    private static final String SYSTEM_PROPERTIES_FILE = "toolkit-lib/modules/bootstrap/conf/system.properties"; //NOI18N
    private final static String PRODUCT_UPDATE_PROPERTY = "uc.enabled"; //NOI18N
    private static final String EA_TITLE = ResourceUtils.getString(JMESDKConfigurationLogic.class, "ea.title");
    private static final String EA_DESCRIPTION = ResourceUtils.getString(JMESDKConfigurationLogic.class, "ea.description");

    /**
     * tDir is the base for shortcut targets; uninstall passes an empty string when it only needs
     * the same list to remove the menu. SHORTCUT_LOCATION should already have had its version
     * filled in by initStrings.
     */
    protected ShortcutListGenerator getShortcuts(String tDir)
    {
        ShortcutListGenerator slg = new ShortcutListGenerator(SHORT_SOFTWARE_NAME, new String[]
                {
                });
        slg.setRelativePath(SHORTCUT_LOCATION);
        slg.setTargetBaseDir(tDir);
        slg.addFileShortcut(SHORT_SOFTWARE_NAME, "toolbar/bin/Java_Platform_ME_SDK.exe", new String[]
                {
                }, null, "toolbar/bin");

        slg.addFileShortcut("Documentation", "index.html", new String[]
                {
                }, null, "");
        // The uninstall shortcut target is chosen per OS: uninstall.sh on Linux, uninstall.exe
        // elsewhere.
        slg.addFileShortcut("Uninstall", SystemUtils.isLinux() ? "uninstall.sh" : "uninstall.exe", new String[]
                {
                }, null, "");
        return slg;
    }

    public boolean requireLegalArtifactSaving()
    {
        return false;
    }

    public void install(Progress progress) throws InstallationException
    {
        // Each finished step adds 100 / 5 = 20 percent; the method reports four steps, so it adds
        // 80 in total.
        final int NUMBER_OF_STEPS = 5;

        WindowsRegistry reg = new WindowsRegistry();

        // Must precede any use of SHORT_SOFTWARE_NAME, REG_KEY or RUN_REG_KEY below.
        initStrings();

        // Fetched first so later steps edit the same cached object that is stored at the end.
        Properties sproperties = getSystemProperties();

        LogManager.log("Writing java path to vm files...");
        progress.setTitle(ResourceUtils.getString(JMESDKConfigurationLogic.class, "install.progress.javapaths"));

        String targetDir = getProduct().getInstallationLocation().getAbsolutePath();
        String jdkPath = getProduct().getProperty("jdk.location");

        File emulatorIni = new File(targetDir + "/bin/" + "emulator.ini");
        try
        {
            // Backslashes are doubled because the replacement passes through regex handling: a
            // jdkPath of C:\jdk becomes C:\\jdk\\bin\\java in the string and ends up as
            // C:\jdk\bin\java in the file.
            FileUtils.modifyFile(emulatorIni, "^java", jdkPath.replace("\\", "\\\\") + "\\\\bin\\\\java", true);
        }
        catch (IOException e)
        {
            LogManager.log(e);
        }

        // The two java files hold only the raw JDK path and are written only when a toolbar
        // directory exists; one failed write is logged and does not stop the other.
        if (new File(targetDir + "/toolbar").exists())
        {
            File toolbarJavaFile = new File(targetDir + "/toolbar/bin/java");
            File sdkJavaFile = new File(targetDir + "/bin/java");
            for (File f : new File[]
                    {
                        toolbarJavaFile, sdkJavaFile
                    })
            {
                try
                {
                    FileWriter fw = new FileWriter(f);
                    fw.write(jdkPath);
                    fw.close();
                }
                catch (IOException e)
                {
                    LogManager.log("Cannot write to " + f);
                }
            }
        }
        progress.addPercentage(100 / NUMBER_OF_STEPS);

        LogManager.log("Creating desktop shortcut...");
        progress.setTitle(ResourceUtils.getString(JMESDKConfigurationLogic.class, "install.progress.shortcuts"));
        // Sets ds, which the createShortcut call below depends on.
        genDesktopShortcut(targetDir);

        try
        {
            // A failed desktop icon is shown to the user but does not abort the install.
            SystemUtils.createShortcut(ds, admin ? LocationType.ALL_USERS_DESKTOP : LocationType.CURRENT_USER_DESKTOP);
        }
        catch (NativeException e)
        {
            LogManager.log(e);
            ErrorManager.notifyError(ResourceUtils.getString(JMESDKConfigurationLogic.class, "install.error.desktop.icon"));
        }

        LogManager.log("Creating menu shortcuts...");
        getShortcuts(targetDir).createShortcutMenu(LOCATION_TYPE, MAIN_CATEGORY);

        progress.addPercentage(100 / NUMBER_OF_STEPS);

        progress.setTitle(ResourceUtils.getString(JMESDKConfigurationLogic.class, "install.progress.properties"));
        // Copies the update choice from the product property into system.properties under the
        // uc.enabled key.
        sproperties.setProperty(PRODUCT_UPDATE_PROPERTY, getProduct().getProperty("product.update.enabled"));
        progress.addPercentage(100 / NUMBER_OF_STEPS);

        progress.setTitle(ResourceUtils.getString(JMESDKConfigurationLogic.class, "install.progress.registry"));
        if (SystemUtils.isWindows())
        {
            LogManager.log("Updating registry...");
            try
            {
                reg.createKey(REGISTRY_LOCATION, REG_KEY);
                reg.setStringValue(REGISTRY_LOCATION, REG_KEY, "InstallDir", new File(targetDir).getCanonicalPath(), false);
                // The path is quoted so a location with spaces is kept as one command in the Run
                // entry.
                reg.setStringValue(REGISTRY_LOCATION, RUN_REG_KEY, SHORT_SOFTWARE_NAME, "\"" + new File(targetDir + "/bin/device-manager.exe").getCanonicalPath() + "\"", false);
                // Starts the device manager now, with no shell between, so a path such as
                // C:\Program Files (x86)\A&B\bin\device-manager.exe is passed as it is.
                Runtime.getRuntime().exec(new String[]
                        {
                            new File(targetDir + "/bin/device-manager.exe").getCanonicalPath()
                        }, null, getProduct().getInstallationLocation());
            }
            catch (NativeException e)
            {
                LogManager.log(e);
                // Registry failures are reported, while an IOException from path resolution or
                // launch is only logged.
                ErrorManager.notifyError(ResourceUtils.getString(JMESDKConfigurationLogic.class, "install.error.registry"));
            }
            catch (IOException e)
            {
                LogManager.log(e);
            }
        }

        sproperties.put("product.shortname", SHORT_SOFTWARE_NAME);

        // Creates the conf directories first so the output stream can open the file on a fresh
        // install.
        getSystemPropertiesFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(getSystemPropertiesFile()))
        {
            // systemProperties is the same object as sproperties, since getSystemProperties cached
            // it above.
            systemProperties.store(out, null);
        }
        catch (IOException ex)
        {
            LogManager.log("Cannot write system.properties", ex);
        }

        progress.addPercentage(100 / NUMBER_OF_STEPS);
    }

    public boolean allowModifyMode()
    {
        return false;
    }

    @Override
    public Map<String, Object> getAdditionalSystemIntegrationInfo()
    {
        // Adds Publisher and a Readme path pointing at index.html to the inherited map, on Windows
        // only.
        Map<String, Object> map = super.getAdditionalSystemIntegrationInfo();
        if (SystemUtils.isWindows())
        {
            String readme = new File(getProduct().getInstallationLocation(), "index.html").getAbsolutePath();
            map.put("Publisher", getString("CL.system.publisher"));
            map.put("Readme", readme);
        }
        return map;
    }

    protected void genDesktopShortcut(String targetDir)
    {
        // The shortcut launches the toolbar executable with bin as its working directory.
        ds = new FileShortcut(
                SHORT_SOFTWARE_NAME, new File(targetDir + "/toolbar/bin/Java_Platform_ME_SDK.exe"));
        ds.setWorkingDirectory(new File(targetDir + "/bin"));
    }

    public void uninstall(Progress progress) throws UninstallationException
    {
        initStrings();

        // Check if SDK is running.
        SDKExtraUtils.checkIfSdkRunning("3.0");
        // Kill Device Manager
        SDKExtraUtils.killDM(getDeviceManagerId());

        // Uninstall all icons
        try
        {
            // Rebuilds ds with the same name used at install so removeShortcut has a shortcut
            // object to act on.
            genDesktopShortcut("");
            SystemUtils.removeShortcut(ds, admin ? LocationType.ALL_USERS_DESKTOP : LocationType.CURRENT_USER_DESKTOP, true);
        }
        catch (NativeException ex)
        {
            LogManager.log(ex);
        }
        getShortcuts("").removeShortcutMenu(LOCATION_TYPE, MAIN_CATEGORY);
        progress.setPercentage(100);

        if (SystemUtils.isWindows())
        {
            WindowsRegistry reg = new WindowsRegistry();
            try
            {
                reg.deleteKey(REGISTRY_LOCATION, REG_KEY);
            }
            catch (NativeException e)
            {
                LogManager.log(e);
            }
        }
        // Fewer than two registered products with this uid means this is the last instance, so its
        // per-release user directory may go.
        if (Registry.getInstance().getProducts(getProduct().getUid()).size() < 2)
        {
            try
            {
                String releaseDir = getSystemProperties().getProperty("release.dir");
                // Deletion needs both the checkbox ticked on the uninstall panel and a release.dir
                // entry in system.properties.
                if (panel.getCheckBoxValue(USER_DIR_CHECKBOX_PROPERTY) && releaseDir != null)
                {
                    FileUtils.deleteFile(new File(SDKExtraUtils.SDK_USER_DIR, releaseDir), true);
                }
            }
            catch (IOException e)
            {
                LogManager.log(e);
            }
        }
        // When fewer than two products of any kind remain, the installer's local directory is
        // marked for deletion on exit and the whole SDK user directory is removed.
        if (Registry.getInstance().getProducts().size() < 2)
        {
            deleteOnExitRec(new File(Installer.DEFAULT_LOCAL_DIRECTORY_PATH));
            try
            {
                FileUtils.deleteFile(SDKExtraUtils.SDK_USER_DIR, true);
            }
            catch (IOException e)
            {
                LogManager.log(e);
            }
        }
    }

    /**
     * Marks a file and, for a directory, each entry below it, depth first; a missing file ends
     * that branch.
     */
    private void deleteOnExitRec(File file)
    {
        if (!file.exists())
        {
            return;
        }
        FileUtils.deleteOnExit(file);
        if (file.isDirectory())
        {
            for (File f : file.listFiles())
            {
                deleteOnExitRec(f);
            }
        }
    }

    /**
     * Install wizard order: Java search, JDK and destination panel with a 1.6.0 minimum, update
     * panel, then removal of an older matching product.
     */
    public List<WizardComponent> getWizardComponents()
    {
        if (installComp == null)
        {
            installComp = new ArrayList<WizardComponent>();
            installComp.add(new SearchForJavaAction());
            JdkAndDestinationPanel jdp = new JdkAndDestinationPanel();
            jdp.setProperty("minimum.jdk.version", JDK_MIN_VERSION);
            installComp.add(jdp);
            installComp.add(new ProductUpdatePanel());
            installComp.add(new UninstallPreviousVersionAction(
                    "Java ME Platform SDK, Early Access", "javame-toolkit", "3.0.0.0.0", "DeviceManager"));
        }

        return installComp;
    }

    /**
     * Returns true at once unless the product with id javame-toolkit at version 3.0.0.0.0 is
     * registered; in that case the user's yes or no answer decides.
     */
    public boolean doChecks()
    {
        Product freeToolkit = Registry.getInstance().getProduct("javame-toolkit", Version.getVersion("3.0.0.0.0"));
        if (freeToolkit != null)
        {
            return UiUtils.showYesNoDialog(EA_TITLE, EA_DESCRIPTION, true);
        }
        return true;
    }

    /**
     * The uninstall panel, with its user-directory checkbox, is added only when this is the last
     * instance; otherwise the cached list stays empty.
     */
    public List<WizardComponent> getUninstallWizardComponents()
    {
        if (uninstallComp == null)
        {
            uninstallComp = new ArrayList<WizardComponent>();
            if (Registry.getInstance().getProducts(getProduct().getUid()).size() < 2)
            {
                panel.addCheckBox(StringUtils.format(USER_DIR_CHECKBOX_TEXT, SDKExtraUtils.SDK_USER_DIR, SoftwareNames.getShortName()), USER_DIR_CHECKBOX_PROPERTY, false, true); //NOI18N
                uninstallComp.add(panel);
            }
        }
        return uninstallComp;
    }

    public String getDeviceManagerId()
    {
        return getSystemProperties().getProperty("window_id");
    }

    public String validateInstallation()
    {
        return null;
    }

    public SoftwareNames getSoftwareNames()
    {
        initStrings();
        return new SoftwareNames(SHORT_SOFTWARE_NAME, LONG_SOFTWARE_NAME);
    }

    /**
     * A failed load still caches an empty Properties, so later calls do not retry reading the file
     * and lookups return null.
     */
    private Properties getSystemProperties()
    {
        if (systemProperties == null)
        {
            Properties prop = new Properties();
            try (FileInputStream in = new FileInputStream(getSystemPropertiesFile()))
            {
                prop.load(in);
            }
            catch (IOException ex)
            {
                LogManager.log("Cannot load system properties");
            }
            systemProperties = prop;
        }
        return systemProperties;
    }

    private File getSystemPropertiesFile()
    {
        return new File(getProduct().getInstallationLocation(), SYSTEM_PROPERTIES_FILE);
    }

    private void initStrings()
    {
        if (initialized)
        {
            return;
        }

        // Fills ${short.version} in the three names with the product version in minor form, then
        // derives REG_KEY from the resulting short name.
        String version = getProduct().getVersion().toMinor();
        SHORTCUT_LOCATION = SHORTCUT_LOCATION.replace("${short.version}", version);
        SHORT_SOFTWARE_NAME = SHORT_SOFTWARE_NAME.replace("${short.version}", version);
        LONG_SOFTWARE_NAME = LONG_SOFTWARE_NAME.replace("${short.version}", version);
        REG_KEY = "SOFTWARE\\Sun Microsystems, Inc.\\" + SHORT_SOFTWARE_NAME;
        RUN_REG_KEY = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run";

        // Set last, so an exception above leaves the flag false and a later call repeats the
        // substitution.
        initialized = true;
    }
}
