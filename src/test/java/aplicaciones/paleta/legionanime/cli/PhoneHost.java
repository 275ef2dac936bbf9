package aplicaciones.paleta.legionanime.cli;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Robolectric as the phone's host, for the start and the tests (README "Start"): it does what a
 * phone does and Robolectric doesn't. The manifest's content providers (FacebookInitProvider) are
 * created before the application's onCreate, by Robolectric's own provider install, which it
 * leaves off; and the device reports a phone's memory and storage, where Robolectric reports 0
 * bytes (StorageInfo.checkStorage would turn the lighter mode on). A test of the lighter mode sets
 * low figures itself.
 */
public class PhoneHost extends RobolectricTestRunner {
    private Sandbox sandbox;

    public PhoneHost(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        this.sandbox = sandbox;
        installProviders(sandbox, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void finallyAfterTest(FrameworkMethod method) {
        // the sandbox is shared with the tests of other runners
        installProviders(sandbox, false);
        super.finallyAfterTest(method);
    }

    private static void installProviders(Sandbox sandbox, boolean install) {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        try {
            environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, install);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Figures.class;
    }

    /** A phone's figures: 4 GB of memory, 32 GB of storage with 16 GB free. */
    public static class Figures extends DefaultTestLifecycle {
        @Override
        public void beforeTest(Method method) {
            super.beforeTest(method);
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            memory.totalMem = 4096L << 20;
            memory.availMem = 2048L << 20;
            memory.threshold = 256L << 20;
            Context app = RuntimeEnvironment.getApplication();
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
            ShadowStatFs.registerStats("/", 8 << 20, 4 << 20, 4 << 20);
        }
    }
}
