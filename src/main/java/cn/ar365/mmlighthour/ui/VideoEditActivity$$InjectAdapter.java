/*
 * Builds VideoEditActivity instances and fills their ffmpeg field for the dagger object graph. The
 * linker first calls attach to resolve the FFmpeg binding, and get or injectMembers can read from
 * it only after that. getDependencies reports that binding as a members-injection dependency.
 */
package cn.ar365.mmlighthour.ui;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class VideoEditActivity$$InjectAdapter extends Binding<VideoEditActivity> implements Provider<VideoEditActivity>, MembersInjector<VideoEditActivity> {
  private Binding<FFmpeg> ffmpeg;

  public VideoEditActivity$$InjectAdapter() {
    // The false flag marks this binding as unscoped, so each get call builds a new activity.
    super("cn.ar365.mmlighthour.ui.VideoEditActivity", "members/cn.ar365.mmlighthour.ui.VideoEditActivity", false, VideoEditActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    ffmpeg = (Binding<FFmpeg>) linker.requestBinding("com.github.hiteshsondhi88.libffmpeg.FFmpeg", VideoEditActivity.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(ffmpeg);
  }

  @Override
  public VideoEditActivity get() {
    VideoEditActivity result = new VideoEditActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(VideoEditActivity object) {
    object.ffmpeg = ffmpeg.get();
  }

}
