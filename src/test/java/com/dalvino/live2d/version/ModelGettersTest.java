/*
 * Builds a small package per test whose version tag picks the model getter, then checks the
 * PlaybackState that getter fills for a motion group. Files gathered by put are only written when
 * loader installs them under the tag, so every put must come before loader. loader then re-creates
 * DataManager, selects the character and asks ModelFactory for a getter over the selected
 * package's zip. play sets the group on the state from PlaybackState.getInstance and asserts that
 * applyState accepted it.
 */
package com.dalvino.live2d.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.dalvino.live2d.TestPackages;
import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.version.model.ModelFactory;
import com.dalvino.live2d.version.model.ModelLoader;
import com.dalvino.live2d.version.model.PlaybackState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Each model type's getter, picked by the package's version tag, on its own small files. */
@RunWith(RobolectricTestRunner.class)
public class ModelGettersTest {

    /**
     * Insertion order is kept, so the package entries follow the order of the put calls.
     */
    private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

    private void put(String name, String text) {
        files.put(name, TestPackages.text(text).getBytes(StandardCharsets.UTF_8));
    }

    /** The getter of the selected costume, as Live2DModel.loadModel makes it. */
    private ModelLoader loader(String tag) throws IOException {
        TestPackages.installLpk(tag, files);
        DataManager manager = DataManager.createInstance();
        TestPackages.select(manager, TestPackages.CHARACTER);
        // "chara/" is the model directory inside the package, and the zip opened is the package
        // DataManager selected.
        return ModelFactory.create(manager.getSelectedVersion(), "chara/", new ZipResourceFile(manager.getSelectedPackageFile()));
    }

    private static PlaybackState play(ModelLoader loader, String group) {
        PlaybackState state = PlaybackState.getInstance();
        state.motionGroup = group;
        // The group name is the assertion's message, so a failure names the group that was not
        // applied.
        assertTrue(group, loader.applyState(state));
        return state;
    }

    @Test
    public void battleGirlPicksATapOrFlickLineOfVoiceText() throws IOException {
        StringBuilder lines = new StringBuilder();
        // Twenty-five lines of the form "7,Line<br>7,2,7" for i = 7. Whichever line is picked, the
        // checks below expect voice_007.mp3, motion index 6 and expression index 1.
        for (int i = 1; i <= 25; i++) lines.append(i).append(",Line<br>").append(i).append(",2,").append(i).append("\n");
        put("chara/voice_text.txt", lines.toString());
        ModelLoader loader = loader("BattleGirl");

        for (String group : new String[] {"tap", "flick"}) {
            PlaybackState state = play(loader, group);
            // the voice file and the motion of the line whose subtitle is shown
            int line = Integer.parseInt(state.serif.substring("Line\n".length()));
            assertEquals(String.format("chara/AudioClip/voice_%03d.mp3", line), state.voicePath);
            assertEquals(line - 1, state.motionIndex);
            assertEquals(1, state.expressionIndex);
        }
    }

    @Test
    public void asunaPicksATapTalkWithItsMotionAndExpression() throws IOException {
        StringBuilder table = new StringBuilder();
        StringBuilder talks = new StringBuilder();
        // Each tap voice id gets one table item and one talk row, all derived from the id:
        // expression "F_" + id, motion "m" + id + ".mtn", sound "s" + id + ".ogg".
        for (String id : AsunaVoiceType.tapVoiceIds) {
            table.append(table.length() == 0 ? "" : ",").append("{'eventName':'ev").append(id).append("','introMotionName':'m").append(id).append(".mtn'}");
            talks.append(id).append(",ev").append(id).append(",F_").append(id).append(",talk,s").append(id).append(".ogg\n");
        }
        put("Asuna/MotionTable.json_scr", "{'items':[" + table + "]}");
        put("Asuna/motion_talk_list.csv_scr", talks.toString());

        PlaybackState state = play(loader("Asuna"), "tap");
        // The id recovered from the expression name ties the checked motion and voice to the same
        // row.
        String id = state.expressionName.substring("F_".length());
        assertEquals("m" + id + ".mtn", state.motionFile);
        assertEquals("Asuna/sounds/s" + id + ".ogg", state.voicePath);
    }

    @Test
    public void kamijigenPicksTheCharactersAvailableTapAction() throws IOException {
        // Of the four actions for Alice, the last three differ from the first by an added birthday
        // field, a costume name of Other, or a different event key. The checks expect the first
        // action: tap.mtn, its sound name plus ".ogg", its "Hello" line as serif, and a 1000 ms
        // fade-in. The single time entry spans 0 to 23.
        put("chara/neptune_setting.json", "{'イベントアクション':{'Alice':["
                + "{'キャラ名':'Alice','アクション名':'tap.mtn','sound':'v_tap','file':'f','イベント名':{'タッチ時':'1'},'ギャラリー設定':{'台詞':'Hello'}},"
                + "{'キャラ名':'Alice','アクション名':'bd.mtn','sound':'v_bd','file':'f','誕生日':1,'イベント名':{'タッチ時':'1'}},"
                + "{'キャラ名':'Alice','アクション名':'x.mtn','sound':'v_x','file':'f','コスチューム名':'Other','イベント名':{'タッチ時':'1'}},"
                + "{'キャラ名':'Alice','アクション名':'s.mtn','sound':'v_s','file':'f','イベント名':{'起動時':'1'}}]},"
                + "'時間帯':[{'時間帯名':'day','開始時間':0,'終了時間(N含む)':23}]}");

        PlaybackState state = play(loader("Kamijigen"), "tap");
        assertEquals("tap.mtn", state.motionFile);
        assertEquals("v_tap.ogg", state.voicePath);
        assertEquals("Hello", state.serif);
        assertEquals(1000, state.fadeInMillis);
    }

    @Test
    public void kairiseiPicksTheMessageOfTheMotionForTheCharacter() throws IOException {
        // After a header and a "-" line, Navi One (id 2) is keyed to Alice. In the comment file,
        // row 1 has a quoted "Hi,<br>there" before v01, and the checks expect that text with its
        // comma kept and v01 as the voice.
        put("navi.csv.txt", "id,name,a,b,key\n-\n1,Navi Two,a,b,Other\n2,Navi One,a,b,Alice\n");
        put("navi_comment_cl.csv.txt", "id,text,file\n-\n1,Bye,v00,'Hi,<br>there',v01\n".replace('\'', '"'));
        ModelLoader loader = loader("KairiseiMA");
        // The setting holds only a tap_body motion, pointing at message id 1 with expression f02.
        loader.parseSetting(new ByteArrayInputStream(TestPackages.text(
                "{'motions':{'tap_body':[{'file':'body.mtn','msg_id':1,'expressions':'f02'}]}}").getBytes(StandardCharsets.UTF_8)));

        // tap_head has no entry of its own, yet the checks expect the tap_body motion, its message
        // and its expression.
        PlaybackState state = play(loader, "tap_head");
        assertEquals("body.mtn", state.motionFile);
        assertEquals("chara/voice/v01.mp3", state.voicePath);
        assertEquals("Hi,\nthere", state.serif);
        assertEquals("f02", state.expressionName);
    }
}
