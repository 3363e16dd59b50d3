/*
 * Builds the view model for a tablature screen and computes pixel widths for drawing it.
 * getTablatureViewModel parses a song file through GpParser, attaches sample measure coordinates
 * and song size, then links every beat of track 0 into one song-wide sequence with measure and
 * beat indices. getMeasureWidth scales each beat's width fraction by a whole-beat size and adds
 * fixed offsets for labels, time signatures, repeats and footers; getTotalSongSize sums those
 * widths over a track. The remaining methods build hard-coded sample songs, measures, beats and
 * hammer-on effects. The single shared instance comes from getInstance and holds no other state.
 */
package com.elnomex.guitartabs.business;

import android.content.Context;
import android.util.Log;

import com.elnomex.guitartabs.model.TablatureViewModel;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.vo.GpBeatVo;
import com.elnomex.guitartabs.vo.GpDurationVo;
import com.elnomex.guitartabs.vo.GpHeaderVo;
import com.elnomex.guitartabs.vo.GpMeasureHeaderVo;
import com.elnomex.guitartabs.vo.GpMeasureTrackPairVo;
import com.elnomex.guitartabs.vo.GpNoteEffectsDataVo;
import com.elnomex.guitartabs.vo.GpNoteVo;
import com.elnomex.guitartabs.vo.GpSongVo;
import com.elnomex.guitartabs.vo.MeasureCoordinateVo;

import java.util.ArrayList;
import java.util.LinkedList;

public class TablatureViewService {

    private static TablatureViewService instance = null;

    protected TablatureViewService() {
    }

    /**
     * Creates the instance lazily on the first call and returns that same object afterwards; the
     * protected constructor still lets subclasses or same-package code create others.
     */
    public static TablatureViewService getInstance() {
        if (instance == null) {
            instance = new TablatureViewService();
        }
        return instance;
    }

    public TablatureViewModel
    getTablatureViewModel(String fileName, int trackSelected,
                          String dir, String folderName, Context context) {

        // Delegates with tablet mode off, so phone widths from Constants.WHOLE_BEAT_SIZE apply.
        return getTablatureViewModel(fileName, trackSelected,
                dir, folderName, context, false);
    }

    public TablatureViewModel
    getTablatureViewModel(String fileName, int trackSelected,
                          String dir, String folderName,
                          Context context, boolean isTabletMode) {

        /*
         * Parses the file at dir/folderName/fileName into a song and
         * links its measures and beats for the view.
         */

        TablatureViewModel model = null;
        try {
            String fileDir = dir + "/" + folderName + "/" + fileName;
            model = new TablatureViewModel();
            // If parsing fails, getAuraLeeGpSong returns null, and processEffectsData then throws
            // inside this try. The caller gets a non-null model whose song is null, not a null
            // model.
            model.setGpSong(getAuraLeeGpSong(fileDir, trackSelected,
                    context, isTabletMode));

            // Must run after the song is set, because it reads the song back from the model and
            // mutates its beats in place.
            model = processEffectsData(model);
        } catch(Exception e) {
            e.printStackTrace();
            Log.e("GTA", "Error in getting tablature view model");
        }


        return model;
    }

    /**
     * Only track 0 of each measure is linked, whatever track was selected. Each beat gets its
     * measure index and a song-wide beat index. For measures of 4 and 3 beats, the first measure's
     * beats get indices 0 to 3 and the second's get 4 to 6, all with measure index 0 or 1.
     */
    private TablatureViewModel processEffectsData(TablatureViewModel model) {
        GpSongVo song = model.getGpSong();
        LinkedList<GpMeasureTrackPairVo> measures = new LinkedList<GpMeasureTrackPairVo>();

        LinkedList<GpBeatVo> beats = new LinkedList<GpBeatVo>();

        int i = 0;
        for ( i = 0; i < song.getMeasuresCount(); i++) {
            GpMeasureTrackPairVo measure = song.getMeasureTrackPairs().get(i).get(0);
            measures.add(measure);

            for (int j = 0; j < measure.getBeatCount(); j++) {
                GpBeatVo beat = measure.getBeats().get(j);
                beat.setMeasureIndex(i);
                beats.add(beat);
            }
        }
        // Indices are assigned in a second pass over the flattened list, so numbering runs across
        // measure boundaries rather than restarting at zero in each measure.
        for (i = 0; i < beats.size(); i++) {
            GpBeatVo beat = beats.get(i);
            beat.setBeatIndex(i);
        }
        song.setLinkedMeasures(measures);
        song.setLinkedBeats(beats);
        // The song is the same object read at the start, so this re-set only keeps the model's
        // reference explicit.
        model.setGpSong(song);

        return model;
    }

    /**
     * Returns the beat widths plus the constant offsets in pixels. A null header throws before the
     * try block, while a null measure or null width list is caught and yields just the offsets.
     */
    public int getMeasureWidth(
            GpMeasureHeaderVo measureHeaderVo,
            GpMeasureTrackPairVo measure,
            boolean isTabletMode
            ) {

        int ret = 0;

        /* measure width is the sum of the beat widths plus the constant offsets */
        int wholeBeatSize = (isTabletMode) ? 130 :
                Constants.WHOLE_BEAT_SIZE;
        int offset = Constants.MEASURE_OFFSET;

        /* account for key signature and tab header length */
        if (measureHeaderVo.getDisplayNumber() == 1) {
            offset += Constants.MEASURE_TAB_LABEL_WIDTH;
            if (isTabletMode) {
                offset += Constants.MEASURE_KEY_SIGNATURE_X_OFFSET;
            }
        }

        /* account for time signature */
        if (measureHeaderVo.getNumerator() != 0 &&
                measureHeaderVo.getDenominator() != 0) {

            offset += Constants.MEASURE_TIME_SIGNATURE_X_OFFSET;
        }

        if (measureHeaderVo.isRepeatStart()) {
            offset += Constants.MEASURE_REPEAT_X_OFFSET;
        }

        offset += Constants.MEASURE_FOOTER_X_OFFSET;

        // If beat widths are null or a lookup throws, the exception is swallowed and only the
        // offsets are returned.
        try {
            ArrayList<Float> beatWidths = measure.getBeatWidths();
            float beatsWidth = 0f;
            for (int j = 0; j < beatWidths.size(); j++) {
                float multiplier = beatWidths.get(j).floatValue();
                // The beat widths are summed as a float and truncated once at the end. With a
                // beat size of 130 and four widths of 0.25, each step adds 32.5, giving 130.
                beatsWidth += (float)(wholeBeatSize) * multiplier;
            }
            ret += (int) beatsWidth;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // Offsets are added after the try, so they are returned even when the beat loop fails
        // partway. In that case any beat widths summed so far are lost, because ret is only
        // updated after the loop.
        ret += offset;

        return ret;
    }

    /**
     * Returns zero for a null width list. The compound assignment narrows to int after each
     * addition, so fractions are dropped per beat rather than once: three widths of 0.3 at a size
     * of 100 give 30 each, for 90.
     */
    public int getTotalBeatsWidth(GpMeasureTrackPairVo measure, boolean isTabletMode) {
        ArrayList<Float> beatWidths = measure.getBeatWidths();
        int totalBeatsWidth = 0;

        if (beatWidths != null) {
            for (int j = 0; j < beatWidths.size(); j++) {
                totalBeatsWidth += beatWidths.get(j).floatValue() *
                        (isTabletMode?130:Constants.WHOLE_BEAT_SIZE);
            }
        }

        return totalBeatsWidth;
    }

    /**
     * Adds the same offsets as getMeasureWidth, except that the key signature offset for measure 1
     * is added regardless of tablet mode.
     */
    public int getTotalMeasureOffsets(GpMeasureHeaderVo measureHeaderVo) {
        int constantOffset = Constants.MEASURE_OFFSET;

        /* account for key signature and tab header length */
        if (measureHeaderVo.getDisplayNumber() == 1) {
            constantOffset += Constants.MEASURE_TAB_LABEL_WIDTH;
            constantOffset += Constants.MEASURE_KEY_SIGNATURE_X_OFFSET;
        }

        /* account for time signature */
        if (measureHeaderVo.getNumerator() != 0 &&
                measureHeaderVo.getDenominator() != 0) {

            constantOffset += Constants.MEASURE_TIME_SIGNATURE_X_OFFSET;
        }

        if (measureHeaderVo.isRepeatStart()) {
            constantOffset += Constants.MEASURE_REPEAT_X_OFFSET;
        }

        constantOffset += Constants.MEASURE_FOOTER_X_OFFSET;

        return constantOffset;
    }

    /**
     * Sums measure widths for the given track index plus a 60-pixel footer. If any lookup throws,
     * the partial sum is returned without the footer.
     */
    public int getTotalSongSize(GpSongVo song, int trackId, boolean
            isTabletMode) {
        int ret = 0, songFooter = 60;

        try {
            for (int i = 0; i < song.getMeasuresCount(); i++) {
                GpMeasureTrackPairVo measure = song.getMeasureTrackPairs()
                        .get(i).get(trackId);
                // Goes through the shared instance rather than this, which gives the same result
                // unless a subclass instance is in use.
                int measureWidth = TablatureViewService.getInstance().getMeasureWidth(
                        song.getMeasureHeaders().get(i),
                        measure, isTabletMode);
                ret += measureWidth;
            }
            ret += songFooter;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Assembles a fixed sample song with a header, sample size and coordinates, and 11 measure
     * headers but no measure track pairs.
     */
    public GpSongVo getDummyGpSong() {
        GpSongVo song = null;
        try {
            song = new GpSongVo();

            GpHeaderVo header = new GpHeaderVo();
            header.setTitle("Aura Lee (Beginner)");
            header.setSongAuthor("Unknown Artist");
            header.setVersion("FICHIER GUITAR PRO v5.10");
            header.setTempo(120);

            song.setGpHeader(header);
            song.setTotalSongSize(Constants.SAMPLE_SONG_SIZE);
            song.setMeasureCoordinates(getDummyMeasureCoordinates());
            song.setMeasureHeaders(getDummyMeasureHeaders());
            // Builds a second, separate header list only to read its size, so the count is 11 and
            // matches the headers stored on the song.
            song.setMeasuresCount(getDummyMeasureHeaders().size());

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GTA", "Error in getting dummy GP Song");
        }
        return song;
    }

    /**
     * Parses the file, then overwrites the parsed total size and coordinates with the sample
     * values. On failure it logs and returns null, or a song without those values if it failed
     * after parsing.
     */
    public GpSongVo getAuraLeeGpSong(String fileDir, int trackSelected,
                                     Context context, boolean isTabletMode) {
        GpParser parser = new GpParser();
        GpSongVo song = null;
        try {
            song = parser.parseGpFile(fileDir, trackSelected, context, isTabletMode, true);
            song.setTotalSongSize(Constants.SAMPLE_SONG_SIZE);
            song.setMeasureCoordinates(getDummyMeasureCoordinates());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GTA", "Error in getting dummy GP Song");
        } finally {
            try {
                super.finalize();
            } catch(Throwable e) {
                e.printStackTrace();

            }
        }
        return song;
    }

    /**
     * Spaces measures evenly and numbers them from 1. For example, the third entry has id 3 and x
     * coordinate 2 times SAMPLE_MEASURE_SIZE.
     */
    private ArrayList<MeasureCoordinateVo> getDummyMeasureCoordinates() {
        ArrayList<MeasureCoordinateVo> coordinates = null;
        try {
            coordinates = new ArrayList<MeasureCoordinateVo>();
            for (int i = 0; i < Constants.SAMPLE_TOTAL_MEASURES; i++) {
                MeasureCoordinateVo coor = new MeasureCoordinateVo();
                coor.setMeasureId((i + 1));
                coor.setxCoordinate(Constants.SAMPLE_MEASURE_SIZE * i);
                coordinates.add(coor);
            }

            Log.i("GTA", "Measure Coordinates Array Size: "
                    + coordinates.size());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GTA", "Error in getting Song's measure coordinates");
        }
        return coordinates;
    }

    /**
     * Only the first header gets 4/4 and display number 1, so in getMeasureWidth only it picks up
     * the time signature and tab label offsets.
     */
    private ArrayList<GpMeasureHeaderVo> getDummyMeasureHeaders() {
        /*
         *   Dummy values: 11 measures, the first one in 4/4.
         */
        ArrayList<GpMeasureHeaderVo> measures = null;
        try {
            measures = new ArrayList<GpMeasureHeaderVo>();

            for (int i = 0; i < 11; i++) {
                GpMeasureHeaderVo vo = new GpMeasureHeaderVo();
                vo.setDisplayNumber((i + 1));
                if (i == 0) {
                    vo.setNumerator(4);
                    vo.setDenominator(4);
                }
                measures.add(vo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return measures;
    }

    /**
     * Builds four beats of one measure, each with half-note duration. The second beat has two
     * notes.
     */
    public ArrayList<GpBeatVo> getDummyBeatsForMeasure() {
        ArrayList<GpBeatVo> beats = null;
        try {
            beats = new ArrayList<GpBeatVo>();

            // first beat
            GpDurationVo duration = new GpDurationVo();
            // This one duration object is shared by all four beats, so changing it on one beat
            // changes all of them.
            duration.setDurationFactor(Constants.DURATION_FACTOR_HALF);

            GpBeatVo vo1 = new GpBeatVo();
            vo1.setDuration(duration);

            ArrayList<GpNoteVo> notes1 = new ArrayList<GpNoteVo>();
            GpNoteVo note1 = new GpNoteVo();
            note1.setFretNumber(3);
            note1.setStringIndex(2);

            notes1.add(note1);
            vo1.setNotes(notes1);
            beats.add(vo1);

            // second beat
            GpBeatVo vo2 = new GpBeatVo();
            vo2.setDuration(duration);

            ArrayList<GpNoteVo> notes2 = new ArrayList<GpNoteVo>();
            GpNoteVo note2 = new GpNoteVo();
            note2.setFretNumber(5);
            note2.setStringIndex(3);

            GpNoteVo note2a = new GpNoteVo();
            note2a.setFretNumber(4);
            note2a.setStringIndex(5);

            notes2.add(note2);
            notes2.add(note2a);
            vo2.setNotes(notes2);

            beats.add(vo2);

            // third beat
            GpBeatVo vo3 = new GpBeatVo();
            vo3.setDuration(duration);

            ArrayList<GpNoteVo> notes3 = new ArrayList<GpNoteVo>();
            GpNoteVo note3 = new GpNoteVo();

            note3.setFretNumber(1);
            note3.setStringIndex(4);

            notes3.add(note3);
            vo3.setNotes(notes3);
            beats.add(vo3);

            // fourth beat
            GpBeatVo vo4 = new GpBeatVo();
            vo4.setDuration(duration);

            ArrayList<GpNoteVo> notes4 = new ArrayList<GpNoteVo>();
            GpNoteVo note4 = new GpNoteVo();
            note4.setFretNumber(4);
            note4.setStringIndex(5);

            notes4.add(note4);
            vo4.setNotes(notes4);

            beats.add(vo4);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return beats;
    }

    /**
     * Walks track 0 of each measure and gives a hammer-on/pull-off effect to each note that
     * matches a fixed measure, beat and fret pattern. The effect is attached to the passed-in
     * notes and the same list is returned. A null list is logged, and an empty list does nothing.
     */
    public ArrayList<ArrayList<GpMeasureTrackPairVo>> getDummyMTPHammer(
            ArrayList<ArrayList<GpMeasureTrackPairVo>> mtps
    ) {
        if (null != mtps) {
            if (mtps.size() > 0) {
                Log.i("GuitarTabs", "getDummyMTPHammer: mtps size: " + mtps.size());
                for (int mtpc = 0; mtpc < mtps.size(); mtpc++) {
                    // Null checks guard the inner list and its first pair; measures with no beats
                    // are skipped.
                    if (null != mtps.get(mtpc) &&
                            null != mtps.get(mtpc).get(0) &&
                            mtps.get(mtpc).get(0).getBeatCount() > 0 ) {

                        Log.i("GuitarTabs", "getDummyMTPHammer: mtp " + mtpc + " beat size: "
                                + mtps.get(mtpc).get(0).getBeatCount());
                        for (int bc = 0; bc < mtps.get(mtpc).get(0).getBeatCount(); bc++) {
                            if (mtps.get(mtpc).get(0).getBeats().get(bc).getNoteCount() > 0) {

                                Log.i("GuitarTabs", "getDummyMTPHammer: mtp " + mtpc + " beat " + bc + " note size: "
                                        + mtps.get(mtpc).get(0).getBeats().get(bc).getNoteCount());

                                ArrayList<GpNoteVo> n = mtps.get(mtpc).get(0).getBeats().get(bc).getNotes();
                                for (int nc = 0; nc < n.size(); nc++) {

                                    // Matching covers only the first two measures. A note matches
                                    // if its measure index, beat index and fret number form one of
                                    // the listed triples: in measure 0, beat 2, frets 5 and 3 both
                                    // match, so two notes there can each receive an effect.
                                    if ((mtpc == 0 && bc == 0 && n.get(nc).getFretNumber() == 3 ||
                                            mtpc == 0 && bc == 1 && n.get(nc).getFretNumber() == 4 ||
                                            mtpc == 0 && bc == 2 && n.get(nc).getFretNumber() == 5 ||
                                            mtpc == 0 && bc == 2 && n.get(nc).getFretNumber() == 3 ||
                                            mtpc == 0 && bc == 3 && n.get(nc).getFretNumber() == 3 ||
                                            mtpc == 1 && bc == 1 && n.get(nc).getFretNumber() == 3 ||
                                            mtpc == 1 && bc == 2 && n.get(nc).getFretNumber() == 2 ||
                                            mtpc == 1 && bc == 3 && n.get(nc).getFretNumber() == 5
                                        )
                                    ) {
                                        // A new effects object is created for each matching note,
                                        // so notes never share effect state. All other effect
                                        // flags are set off.
                                        GpNoteEffectsDataVo ne1 = new GpNoteEffectsDataVo();
                                        ne1.setBend(null);
                                        ne1.setHarmonicType(0);
                                        ne1.setHasHammerOnPullOff(true);
                                        ne1.setHasLeftHandedVibrato(false);
                                        ne1.setHasLeftHandedVibrato(false);
                                        ne1.setHasLetRing(false);
                                        ne1.setHasPalmMute(false);
                                        ne1.setSlideType(0);
                                        ne1.setHasStaccato(false);
                                        ne1.setHasWideVibrato(false);

                                        // Replaces any effects the parser had attached to that
                                        // note.
                                        mtps.get(mtpc).get(0).getBeats().get(bc).getNotes().get(nc)
                                                .setNoteEffectsData(ne1);

                                        Log.i("GuitarTabs", "setNoteEffectsData: mtp " + mtpc + " beat " + bc + " note " + nc
                                                + " fret " + n.get(nc).getFretNumber());

                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
        else {
            Log.i("GuitarTabs", "getDummyMTPHammer: mtps == null.");
        }

        return mtps;
    }

    /**
     * Any non-empty string counts, including one made only of spaces.
     */
    public boolean checkHasString(String str) {
        return str != null && str.length() > 0;
    }

}
