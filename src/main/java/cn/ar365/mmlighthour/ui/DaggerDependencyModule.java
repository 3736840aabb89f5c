/*
 * Dagger module holding the Context it was built with; its single @Provides method passes that
 * context to FFmpeg.getInstance each time the graph needs an FFmpeg.
 */
package cn.ar365.mmlighthour.ui;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import dagger.Module;
import dagger.Provides;

/**
 * Dagger module of VideoEditActivity: provides the FFmpeg instance that its inject adapter writes
 * into the ffmpeg field.
 */
@Module(injects = VideoEditActivity.class)
public class DaggerDependencyModule {

    private final Context context;

    public DaggerDependencyModule(Context context) {
        this.context = context;
    }

    @Provides
    FFmpeg provideFFmpeg() {
        return FFmpeg.getInstance(context);
    }
}
