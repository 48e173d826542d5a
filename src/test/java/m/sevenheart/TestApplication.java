package m.sevenheart;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part under Robolectric: Robolectric leaves nativeLibraryDir null, so SoLoader runs in
 * test mode, and Fresco is set up again with Java memory chunks and no native code, so http images load.
 * Robolectric's ActivityThread has no system context for the SDK-sandbox check that SDK 35 makes when
 * LocalActivityManager (MainActivity's tabs) launches an embedded activity, so that check is switched off.
 * The app's own SHApplication runs unchanged.
 */
public class TestApplication extends SHApplication {
    @Override
    public void onCreate() {
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        SoLoader.setInTestMode();
        super.onCreate();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
    }
}
