/*
 * Exposes the player's audio, video and subtitle tracks as SubtitleTrackList objects and switches
 * between them through the DefaultTrackSelector. For each kind it finds the first renderer of
 * track type 1, 2 or 3 that has groups, then lists every format in those groups with its id,
 * label, parsed codec and support flag. It also marks the format the player has selected.
 * Selection methods start parameters from trackSelector.a(), set the renderer's disable flag for
 * the id "-1", add an override for a matching track and commit the result. Every lookup reads
 * trackSelector.c.
 */
package app.media.exo;

import android.text.TextUtils;

import e.l.a.c.Format;
import e.l.a.c.i1.TrackGroup;
import e.l.a.c.i1.TrackGroupArray;
import e.l.a.c.k1.DefaultTrackSelector;

import app.media.kit.play.core.player.TrackController;
import app.media.kit.play.core.track.SubtitleTrack;
import app.media.kit.play.core.track.SubtitleTrackList;
import app.media.kit.play.core.util.CodecUtils;
import e.l.a.c.s0;

import java.util.ArrayList;
import java.util.List;

public class TrackSelectionHelper implements TrackController {
    public s0 player;
    public DefaultTrackSelector trackSelector;

    public TrackSelectionHelper(s0 player, DefaultTrackSelector trackSelector) {
        this.player = player;
        this.trackSelector = trackSelector;
    }

    @Override
    public boolean isSupported() {
        // Always true whatever the player state; isAvailable is the check that depends on state.
        return true;
    }

    @Override
    public boolean isAvailable() {
        // False while trackSelector.c is null, and in that case every list and select method below
        // returns null, false or -1.
        return player != null && trackSelector != null && trackSelector.c != null;
    }

    @Override
    public SubtitleTrackList getTrackInfo() {
        SubtitleTrackList videoTrackList = getVideoTrackList();
        SubtitleTrackList audioTrackList = getAudioTrackList();
        // If either list is null the other is returned unchanged, or null when both are; otherwise
        // the audio tracks and selected audio id are copied into the video list, which is
        // returned.
        if (audioTrackList == null) {
            return videoTrackList;
        } else if (videoTrackList == null) {
            return audioTrackList;
        } else {
            videoTrackList.audioTracks = audioTrackList.audioTracks;
            videoTrackList.selectedAudioId = audioTrackList.selectedAudioId;
            return videoTrackList;
        }
    }

    public SubtitleTrackList getAudioTrackList() {
        if (player == null || trackSelector == null) {
            return null;
        }
        e.l.a.c.k1.d.a_2 mappedTrackInfo = trackSelector.c;
        if (mappedTrackInfo == null) {
            return null;
        }
        // The renderer comes from findAudioTrackIndex; when no renderer has type 1 the result is
        // null, not an empty list.
        int rendererIndex = findAudioTrackIndex();
        if (rendererIndex == -1) {
            return null;
        }
        String selectedId = null;
        // player.h() is called before player.c is read, as in findAudioTrackIndex and
        // findVideoTrackIndex.
        player.h();
        e.l.a.c.k1.g trackSelections = player.c.u.i.c;
        // Scans all of the player's current selections, not just this renderer's, and keeps the id
        // of the first selected format whose p passes r_2.f; empty slots are skipped.
        for (int selectionIndex = 0; selectionIndex < trackSelections.a; selectionIndex++) {
            e.l.a.c.k1.f trackSelection = trackSelections.b[selectionIndex];
            if (trackSelection != null) {
                Format selectedFormat = trackSelection.getSelectedFormat();
                if (e.l.a.c.m1.r_2.f(selectedFormat.p)) {
                    selectedId = selectedFormat.b;
                    break;
                }
            }
        }
        SubtitleTrackList subtitleTrackList = new SubtitleTrackList();
        List<SubtitleTrack> tracks = new ArrayList<>();
        // Lists every track of every group of the chosen renderer in group-then-track order,
        // whether supported or not.
        TrackGroupArray array = mappedTrackInfo.c[rendererIndex];
        for (int groupIndex = 0; groupIndex < array.a; groupIndex++) {
            TrackGroup group = array.b[groupIndex];
            for (int trackIndex = 0; trackIndex < group.a; trackIndex++) {
                Format format = group.b[trackIndex];
                SubtitleTrack track = new SubtitleTrack();
                track.id = format.b;
                String codec = format.H;
                track.label = format.I;
                track.codec = CodecUtils.parseCodec(codec);
                int cap = mappedTrackInfo.a(rendererIndex, groupIndex, trackIndex);
                // A track counts as supported only when mappedTrackInfo.a returns exactly 4 for
                // its renderer, group and track indices.
                track.supported = cap == 4;
                // selectedAudioId stays null when no listed track has the selected id, for example
                // when no selection passed the type check.
                if (selectedId != null && selectedId.equals(format.b)) {
                    subtitleTrackList.selectedAudioId = format.b;
                }
                tracks.add(track);
            }
        }
        // Only audioTracks and selectedAudioId are filled, and getTrackInfo copies exactly these
        // two.
        subtitleTrackList.audioTracks = tracks;
        return subtitleTrackList;
    }

    /**
     * Mirror of getAudioTrackList for the first renderer of type 2, matching selected formats with
     * r_2.h and filling videoTracks and selectedVideoId instead.
     */
    public SubtitleTrackList getVideoTrackList() {
        if (player == null || trackSelector == null) {
            return null;
        }
        e.l.a.c.k1.d.a_2 mappedTrackInfo = trackSelector.c;
        if (mappedTrackInfo == null) {
            return null;
        }
        int rendererIndex = findVideoTrackIndex();
        if (rendererIndex == -1) {
            return null;
        }
        String selectedId = null;
        player.h();
        e.l.a.c.k1.g trackSelections = player.c.u.i.c;
        for (int selectionIndex = 0; selectionIndex < trackSelections.a; selectionIndex++) {
            e.l.a.c.k1.f trackSelection = trackSelections.b[selectionIndex];
            if (trackSelection != null) {
                Format selectedFormat = trackSelection.getSelectedFormat();
                if (e.l.a.c.m1.r_2.h(selectedFormat.p)) {
                    selectedId = selectedFormat.b;
                    break;
                }
            }
        }
        SubtitleTrackList subtitleTrackList = new SubtitleTrackList();
        List<SubtitleTrack> tracks = new ArrayList<>();
        TrackGroupArray array = mappedTrackInfo.c[rendererIndex];
        for (int groupIndex = 0; groupIndex < array.a; groupIndex++) {
            TrackGroup group = array.b[groupIndex];
            for (int trackIndex = 0; trackIndex < group.a; trackIndex++) {
                Format format = group.b[trackIndex];
                SubtitleTrack track = new SubtitleTrack();
                track.id = format.b;
                String codec = format.H;
                track.label = format.I;
                track.codec = CodecUtils.parseCodec(codec);
                int cap = mappedTrackInfo.a(rendererIndex, groupIndex, trackIndex);
                track.supported = cap == 4;
                if (selectedId != null && selectedId.equals(format.b)) {
                    subtitleTrackList.selectedVideoId = format.b;
                }
                tracks.add(track);
            }
        }
        subtitleTrackList.videoTracks = tracks;
        return subtitleTrackList;
    }


    @Override
    public boolean selectAudioTrack(String name) {
        if (TextUtils.isEmpty(name) || trackSelector == null) {
            return false;
        }
        e.l.a.c.k1.d.a_2 mappedTrackInfo = trackSelector.c;
        if (mappedTrackInfo == null) {
            return false;
        }
        SubtitleTrackList selectedTrack = getAudioTrackList();
        // Returns true without touching the parameters when the id is already the selected audio
        // track.
        if (selectedTrack != null && name.equals(selectedTrack.selectedAudioId)) {
            return true;
        }
        int rendererIndex = findAudioTrackIndex();
        if (rendererIndex == -1) {
            return false;
        }
        // defaultCount becomes 1 when any scanned format has d equal to 1; scanning stops at the
        // first track whose id equals name, so formats after it are not checked.
        int defaultCount = 0;
        DefaultTrackSelector.SelectionOverride selectionOverride = null;
        List<DefaultTrackSelector.SelectionOverride> selectionOverrides = new ArrayList<>();
        TrackGroupArray trackGroups = mappedTrackInfo.c[rendererIndex];
        for (int groupIndex = 0; groupIndex < trackGroups.a; groupIndex++) {
            TrackGroup trackGroup = trackGroups.b[groupIndex];
            for (int trackIndex = 0; trackIndex < trackGroup.a; trackIndex++) {
                Format format = trackGroup.b[trackIndex];
                if (format.d == 1) {
                    defaultCount = 1;
                }
                if (name.equals(format.b)) {
                    selectionOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex);
                    selectionOverrides.add(selectionOverride);
                    break;
                }
            }
            if (selectionOverride != null) {
                break;
            }
        }
        // For "00", the first track of the first group is forced when no track has that id, no
        // scanned format has d equal to 1, and at least one group exists. For example, groups [{a,
        // b}] with d 0 on both give SelectionOverride(0, 0). In every other case "00" adds no
        // override.
        if ("00".equals(name) && selectionOverrides.isEmpty() && defaultCount == 0 && trackGroups.a >= 1) {
            //default
            selectionOverrides.add(new DefaultTrackSelector.SelectionOverride(0, 0));
        }
        // Parameters start from trackSelector.a() with a(rendererIndex) applied, then take the
        // disable flag and at most one override before trackSelector.a(parameters.a()) commits
        // them.
        DefaultTrackSelector.d trackSelectionParameters = trackSelector.a()
                .a(rendererIndex);
        //通常代表关闭的-1
        boolean renderDisabled = "-1".equals(name);
        trackSelectionParameters.a(rendererIndex, renderDisabled);
        if (!selectionOverrides.isEmpty()) {
            trackSelectionParameters.a(rendererIndex, trackGroups, selectionOverrides.get(0));
        }
        trackSelector.a(trackSelectionParameters.a());
        // Also returns true when no track matched; then no override is set, but the parameters are
        // still committed.
        return true;
    }

    /**
     * Returns the first renderer that has at least one track group and a track type of 1.
     * Renderers with no groups are skipped. Returns -1 when nothing matches or there is no mapped
     * info.
     */
    public final int findAudioTrackIndex() {
        e.l.a.c.k1.d.a_2 mappedTrackInfo = trackSelector.c;
        if (mappedTrackInfo == null) {
            return -1;
        }
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.a; rendererIndex++) {
            TrackGroupArray trackGroupArray = mappedTrackInfo.c[rendererIndex];
            if (trackGroupArray.a != 0) {
                player.h();
                int trackType = player.c.c_3[rendererIndex].getTrackType();
                if (trackType == 1) {
                    return rendererIndex;
                }
            }
        }
        return -1;
    }


    /**
     * Same flow as selectAudioTrack for the video renderer but without the "00" fallback, so "00"
     * is matched against track ids like any other name.
     */
    @Override
    public boolean selectVideoTrack(String name) {
        if (TextUtils.isEmpty(name) || trackSelector == null) {
            return false;
        }
        e.l.a.c.k1.d.a_2 mappedTrackInfo = trackSelector.c;
        if (mappedTrackInfo == null) {
            return false;
        }
        SubtitleTrackList selectedTrack = getVideoTrackList();
        if (selectedTrack != null && name.equals(selectedTrack.selectedVideoId)) {
            return true;
        }
        int rendererIndex = findVideoTrackIndex();
        if (rendererIndex == -1) {
            return false;
        }
        DefaultTrackSelector.SelectionOverride selectionOverride = null;
        List<DefaultTrackSelector.SelectionOverride> selectionOverrides = new ArrayList<>();
        TrackGroupArray trackGroups = mappedTrackInfo.c[rendererIndex];
        for (int groupIndex = 0; groupIndex < trackGroups.a; groupIndex++) {
            TrackGroup trackGroup = trackGroups.b[groupIndex];
            for (int trackIndex = 0; trackIndex < trackGroup.a; trackIndex++) {
                Format format = trackGroup.b[trackIndex];
                if (name.equals(format.b)) {
                    selectionOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex);
                    selectionOverrides.add(selectionOverride);
                    break;
                }
            }
            if (selectionOverride != null) {
                break;
            }
        }
        DefaultTrackSelector.d trackSelectionParameters = trackSelector.a()
                .a(rendererIndex);
        //通常代表关闭的-1
        boolean renderDisabled = "-1".equals(name);
        trackSelectionParameters.a(rendererIndex, renderDisabled);
        if (!selectionOverrides.isEmpty()) {
            trackSelectionParameters.a(rendererIndex, trackGroups, selectionOverrides.get(0));
        }
        trackSelector.a(trackSelectionParameters.a());
        return true;
    }

    /**
     * Returns the first renderer that has at least one track group and a track type of 2, or -1
     * otherwise.
     */
    public final int findVideoTrackIndex() {
        e.l.a.c.k1.d.a_2 mappedTrackInfo = trackSelector.c;
        if (mappedTrackInfo == null) {
            return -1;
        }
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.a; rendererIndex++) {
            TrackGroupArray trackGroupArray = mappedTrackInfo.c[rendererIndex];
            if (trackGroupArray.a != 0) {
                player.h();
                int trackType = player.c.c_3[rendererIndex].getTrackType();
                if (trackType == 2) {
                    return rendererIndex;
                }
            }
        }
        return -1;
    }

    public boolean isReady() {
        return isAvailable();
    }

    /** Whether a subtitle track is selected. */
    public boolean hasSelection() {
        SubtitleTrackList textTracks = getTextTrackList();
        return textTracks != null && textTracks.selectedId != null;
    }

    /** The audio and video tracks (getTrackInfo) with the subtitle tracks in tracks. */
    public SubtitleTrackList getTrackList() {
        SubtitleTrackList trackList = getTrackInfo();
        SubtitleTrackList textTracks = getTextTrackList();
        // When audio and video both give null, the subtitle list alone, possibly null, is
        // returned.
        if (trackList == null) {
            return textTracks;
        }
        if (textTracks != null) {
            trackList.tracks = textTracks.tracks;
            trackList.selectedId = textTracks.selectedId;
        }
        return trackList;
    }

    public SubtitleTrackList getTextTrackList() {
        if (player == null) {
            return null;
        }
        int rendererIndex = findTextTrackIndex();
        if (rendererIndex == -1) {
            return null;
        }
        // findTextTrackIndex returned a renderer, so trackSelector.c was non-null when it ran; it
        // is read again here without a check.
        e.l.a.c.k1.d.a_2 mappedTrackInfo = trackSelector.c;
        SubtitleTrackList subtitleTrackList = new SubtitleTrackList();
        // Unlike the audio and video lists, the selection is taken from the player's slot at this
        // renderer's own index, and is null when that index is past the selection count.
        e.l.a.c.k1.f selection = rendererIndex < player.c.u.i.c.a ? player.c.u.i.c.b[rendererIndex] : null;
        String selectedId = selection != null ? selection.getSelectedFormat().b : null;
        List<SubtitleTrack> tracks = new ArrayList<>();
        TrackGroupArray array = mappedTrackInfo.c[rendererIndex];
        for (int groupIndex = 0; groupIndex < array.a; groupIndex++) {
            TrackGroup group = array.b[groupIndex];
            for (int trackIndex = 0; trackIndex < group.a; trackIndex++) {
                Format format = group.b[trackIndex];
                SubtitleTrack track = new SubtitleTrack();
                track.id = format.b;
                track.label = format.I;
                track.codec = CodecUtils.parseCodec(format.H);
                track.supported = mappedTrackInfo.a(rendererIndex, groupIndex, trackIndex) == 4;
                // A track with a null id is never marked selected, even when selectedId is also
                // null.
                if (format.b != null && format.b.equals(selectedId)) {
                    subtitleTrackList.selectedId = format.b;
                }
                tracks.add(track);
            }
        }
        subtitleTrackList.tracks = tracks;
        return subtitleTrackList;
    }

    /**
     * Selects the subtitle track with this id. "-1" turns subtitles off; "00" leaves the choice to
     * the track selector; an id that matches no track only turns subtitles on.
     */
    public boolean selectTrack(String name) {
        // Unlike selectAudioTrack, there is no already-selected shortcut and no early stop: every
        // track whose id equals name adds an override on the same renderer.
        int rendererIndex = findTextTrackIndex();
        if (TextUtils.isEmpty(name) || rendererIndex == -1) {
            return false;
        }
        // A renderer index other than -1 means findTextTrackIndex saw a non-null trackSelector and
        // mapped info.
        TrackGroupArray trackGroups = trackSelector.c.c[rendererIndex];
        DefaultTrackSelector.d parameters = trackSelector.a().a(rendererIndex);
        parameters.a(rendererIndex, "-1".equals(name));
        for (int groupIndex = 0; groupIndex < trackGroups.a; groupIndex++) {
            TrackGroup trackGroup = trackGroups.b[groupIndex];
            for (int trackIndex = 0; trackIndex < trackGroup.a; trackIndex++) {
                if (name.equals(trackGroup.b[trackIndex].b)) {
                    parameters.a(rendererIndex, trackGroups,
                            new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex));
                }
            }
        }
        trackSelector.a(parameters.a());
        return true;
    }

    /** Turns subtitles off when the track with this id is the one shown. */
    public boolean deselectTrack(String name) {
        SubtitleTrackList textTracks = getTextTrackList();
        if (textTracks == null || name == null || !name.equals(textTracks.selectedId)) {
            return false;
        }
        // Goes through selectTrack("-1"), which sets the disable flag and commits; it returns
        // false only if no text renderer is found by then.
        return selectTrack("-1");
    }

    public final int findTextTrackIndex() {
        // Returns -1 without a selector or mapped info; otherwise the first renderer with groups
        // whose type from player.c.c_3 is 3, read without calling player.h() first.
        e.l.a.c.k1.d.a_2 mappedTrackInfo = trackSelector != null ? trackSelector.c : null;
        if (mappedTrackInfo == null) {
            return -1;
        }
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.a; rendererIndex++) {
            if (mappedTrackInfo.c[rendererIndex].a != 0 && player.c.c_3[rendererIndex].getTrackType() == 3) {
                return rendererIndex;
            }
        }
        return -1;
    }
}
