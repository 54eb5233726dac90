// Compile-only stand-in for androidx.profileinstaller's ProfileInstallerInitializer ([runtime-internals]).
package androidx.profileinstaller;

public class ProfileInstallerInitializer {
}
