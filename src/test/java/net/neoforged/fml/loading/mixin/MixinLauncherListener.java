// Stand-in for the host's mixin loading (not Ascend code): boots Mixin before JUnit loads any test class.
package net.neoforged.fml.loading.mixin;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

public class MixinLauncherListener implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        // Called once per launcher session, which usually spans the whole test run.
        MixinHook.install();
    }
}
