package quavedor.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.AppConfig;

public class DetailsTest extends AppTest {

    private void signIn(String uid) {
        prefs("settings").edit().putString("uid_no_change", uid).commit();
        AppConfig.userId = uid;
    }

    @Test
    public void questionsAreListedAndAskedOnceLongEnough() throws Exception {
        signIn("0");
        Act_QuestionAnswer qa = open(new Intent(app(), Act_QuestionAnswer.class).putExtra("pid", 101));
        RecyclerView list = qa.findViewById(R.id.rc_QuestionAnswer);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("رنگ دیگری هم موجود می‌شود؟", ((TextView) list.getChildAt(0).findViewById(R.id.tv_qa_question)).getText().toString());
        assertEquals("بله، هجده ماه گارانتی دارد.", ((TextView) list.getChildAt(1).findViewById(R.id.tv_qa_answer)).getText().toString());

        qa.askQuestion(null);
        TextView prompt = ShadowDialog.getLatestDialog().findViewById(R.id.dialognavid_tv_body);
        assertEquals(qa.getString(R.string.for_req_login_first), prompt.getText().toString());

        signIn("1");
        qa.askQuestion(null);
        Dialog ask = ShadowDialog.getLatestDialog();
        EditText text = ask.findViewById(R.id.et_dlg_ask_question);
        text.setText("کوتاه");
        ask.findViewById(R.id.bt_dlg_ask_submit).performClick();
        assertEquals("طول پیام کوتاه است", ShadowToast.getTextOfLatestToast());
        text.setText("وزن این دستگاه چقدر است؟");
        ask.findViewById(R.id.bt_dlg_ask_submit).performClick();
        waitFor(() -> !ask.isShowing());
        assertTrue(shop.data.getJSONArray("questions").getJSONObject(3).getString("question").startsWith("وزن"));
    }
}
