/*
 * Robolectric tests that drive the login screens by typing into their fields, pressing buttons by
 * their labels and reading status texts. Each test then checks the next started intent, whether
 * the screen finishes, and what the user and history tables hold. Users are inserted straight
 * through UserDao, so a test can start from a registered state, and storedPin reads the PIN back
 * to prove that a refused edit left it alone. The tests cover the launcher's routing, the PIN
 * length and match rules, registering the secret question, the five-try lockout with its history
 * log, PIN recovery through the answer, and both edit screens.
 */
package br.com.belvatra.whatsappmediasafe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import br.com.belvatra.whatsappmediasafe.data.HistoryDao;
import br.com.belvatra.whatsappmediasafe.data.UserDao;
import br.com.belvatra.whatsappmediasafe.login.EditPinActivity;
import br.com.belvatra.whatsappmediasafe.login.EditSecretsActivity;
import br.com.belvatra.whatsappmediasafe.login.ForgotPinActivity;
import br.com.belvatra.whatsappmediasafe.login.LauncherCheckActivity;
import br.com.belvatra.whatsappmediasafe.login.LoginActivity;
import br.com.belvatra.whatsappmediasafe.login.RegisterPinActivity;
import br.com.belvatra.whatsappmediasafe.login.RegisterSecretActivity;
import br.com.belvatra.whatsappmediasafe.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launcher, registration, login, PIN recovery and editing. */
public class LoginFlowTest extends AppTestBase {

    /**
     * Casts the found view to EditText, so the id must name an EditText on the current screen or
     * the cast fails.
     */
    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** Types the PIN and its confirmation, then presses the screen's button. */
    private static void enterPins(Activity activity, String pin, String confirmation, String button) {
        type(activity, R.id.pinEditText, pin);
        type(activity, R.id.pinConfirmEditText, confirmation);
        click(activity, button);
    }

    /**
     * Registers a user with the question "Cor favorita?" and the answer "azul". The recovery and
     * edit-secrets tests expect to find that question on screen and to match that answer.
     */
    private static void registerUser(String pin) {
        new UserDao(RuntimeEnvironment.getApplication()).insert(0, pin, "Cor favorita?", "azul");
    }

    /**
     * Reads column 0 of the first row the PIN query returns. It needs a stored user: on an empty
     * table moveToFirst is false and getString fails.
     */
    private static String storedPin() {
        Cursor cursor = new UserDao(RuntimeEnvironment.getApplication()).getPin();
        cursor.moveToFirst();
        return cursor.getString(0);
    }

    @Test
    public void launcherOpensRegistrationThenLoginAndClosesWithoutStorage() {
        // With no user stored, the launcher opens PIN registration.
        Robolectric.setupActivity(LauncherCheckActivity.class);
        assertEquals(RegisterPinActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Once a user exists, the launcher routes to login instead and closes itself.
        registerUser("1234");
        LauncherCheckActivity launcher = Robolectric.setupActivity(LauncherCheckActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // With storage removed, the launcher starts nothing and stays open behind a dialog;
        // answering it with the positive button closes the launcher.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        launcher = Robolectric.setupActivity(LauncherCheckActivity.class);
        assertNull(nextStarted());
        assertFalse(launcher.isFinishing());
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void registerPinChecksEachRuleThenPassesThePinOn() {
        RegisterPinActivity activity = Robolectric.setupActivity(RegisterPinActivity.class);
        // Each row holds a PIN, its confirmation and the expected status. An empty confirmation is
        // reported as missing rather than as a mismatch. The length bounds are 4 to 16, so 3
        // digits and 17 digits are refused.
        String[][] cases = {
                {"", "", "Informe o PIN."},
                {"1234", "", "Confirme o PIN."},
                {"1234", "1235", "O PIN e a confirmação são diferentes."},
                {"123", "123", "O PIN deve ter no mínimo 4"},
                {"12345678901234567", "12345678901234567", "O PIN deve ter no máximo 16"},
        };
        for (String[] c : cases) {
            enterPins(activity, c[0], c[1], "Próximo");
            assertEquals(c[2], text(activity, R.id.pinStatusTextView));
            // A refused PIN must not move on to the next screen.
            assertNull(nextStarted());
        }
        // Exactly 16 digits is the upper bound that passes. The PIN is carried to the secret
        // screen in the "pin" extra.
        enterPins(activity, "1234567890123456", "1234567890123456", "Próximo");
        Intent next = nextStarted();
        assertEquals(RegisterSecretActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1234567890123456", next.getStringExtra("pin"));
    }

    @Test
    public void registerSecretStoresTheUserAndOpensTheMainScreen() {
        // The PIN to store arrives in the "pin" extra. The same intent is reused for the second
        // launch, which checks the Voltar button.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterSecretActivity.class).putExtra("pin", "4321");
        RegisterSecretActivity activity = start(RegisterSecretActivity.class, intent);
        click(activity, "Concluir");
        assertEquals("Informe a pergunta.", text(activity, R.id.secretStatusTextView));
        type(activity, R.id.perguntaEditText, "Nome do cachorro?");
        click(activity, "Concluir");
        assertEquals("Informe a resposta.", text(activity, R.id.secretStatusTextView));
        // Nothing is stored until both the question and the answer are filled.
        assertFalse(new UserDao(activity).hasUser());

        // The answer is stored with its spaces removed and in lower case, so " Rex  Junior "
        // becomes "rexjunior", while the question is kept as typed.
        type(activity, R.id.respostaEditText, " Rex  Junior ");
        click(activity, "Concluir");
        Cursor cursor = new UserDao(activity).getQuestionAndAnswer();
        assertTrue(cursor.moveToFirst());
        assertEquals("Nome do cachorro?", cursor.getString(0));
        assertEquals("rexjunior", cursor.getString(1));
        assertEquals("4321", storedPin());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A fresh copy of the screen is opened, and Voltar closes it.
        activity = start(RegisterSecretActivity.class, intent);
        click(activity, "Voltar");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginLocksAfterFiveWrongPinsAndLogsEveryTry() {
        registerUser("1234");
        // The recovery button stays hidden until the lockout.
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        EditText pin = activity.findViewById(R.id.pinEditText);
        View forgot = activity.findViewById(R.id.buttonEsqueceuSenha);
        assertEquals(View.GONE, forgot.getVisibility());
        // Tries one to four each show the error, clear the field and leave it enabled.
        for (int i = 1; i <= 4; i++) {
            pin.setText("0000");
            pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals("PIN incorreto.", text(activity, R.id.pinStatusTextView));
            assertEquals("", pin.getText().toString());
            assertTrue(pin.isEnabled());
        }
        // The fifth wrong PIN disables the field and reveals the recovery button.
        pin.setText("9999");
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(pin.isEnabled());
        assertEquals(View.VISIBLE, forgot.getVisibility());
        assertNull(nextStarted());

        // onEditorAction is called directly on the disabled field, and the correct PIN still opens
        // the main screen.
        pin.setText("1234");
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Every try is logged in order, giving six rows: five "F" entries, then one "O" for the
        // accepted PIN.
        Cursor history = new HistoryDao(activity).getHistory();
        assertEquals(6, history.getCount());
        StringBuilder statuses = new StringBuilder();
        while (history.moveToNext()) {
            statuses.append(history.getString(history.getColumnIndex("status")));
        }
        assertEquals("FFFFFO", statuses.toString());
    }

    @Test
    public void forgottenPinComesBackToTheLoginScreen() {
        registerUser("2468");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        EditText pin = login.findViewById(R.id.pinEditText);
        // Five wrong tries reach the lockout that shows the recovery button.
        for (int i = 0; i < 5; i++) {
            pin.setText("1111");
            pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        login.findViewById(R.id.buttonEsqueceuSenha).performClick();
        // Recovery is started for a result, so the login screen is the one that receives the PIN
        // back.
        Intent forgotIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(ForgotPinActivity.class.getName(), forgotIntent.getComponent().getClassName());

        // The stored user's question is shown in the question field.
        ForgotPinActivity forgot = start(ForgotPinActivity.class, forgotIntent);
        assertEquals("Cor favorita?", text(forgot, R.id.perguntaEditText));
        click(forgot, "Recuperar PIN");
        assertEquals("Informe a resposta.", text(forgot, R.id.respostaStatusTextView));
        type(forgot, R.id.respostaEditText, "verde");
        click(forgot, "Recuperar PIN");
        assertEquals("Resposta incorreta.", text(forgot, R.id.respostaStatusTextView));
        assertFalse(forgot.isFinishing());
        // The answer is compared after the same normalising as at registration, so " AZul "
        // matches the stored "azul".
        type(forgot, R.id.respostaEditText, " AZul ");
        click(forgot, "Recuperar PIN");
        assertTrue(forgot.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(forgot).getResultCode());

        // Delivers the recovery result by hand. The login screen then unlocks, fills in the PIN,
        // hides the recovery button again and shows the PIN in a dialog.
        shadowOf(login).receiveResult(forgotIntent, Activity.RESULT_OK, shadowOf(forgot).getResultIntent());
        assertTrue(pin.isEnabled());
        assertEquals("2468", pin.getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.buttonEsqueceuSenha).getVisibility());
        assertEquals("Seu PIN é 2468",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void editPinKeepsTheRulesAndLoginTakesTheNewPin() {
        registerUser("1234");
        EditPinActivity activity = Robolectric.setupActivity(EditPinActivity.class);
        // The edit screen keeps the 4-to-16 rule and the match check. After each refused case the
        // stored PIN is still 1234.
        String[][] cases = {
                {"12", "12", "O PIN deve ter no mínimo 4"},
                {"12345678901234567", "12345678901234567", "O PIN deve ter no máximo 16"},
                {"5678", "5679", "O novo PIN e a confirmação são diferentes."},
        };
        for (String[] c : cases) {
            enterPins(activity, c[0], c[1], "Salvar");
            assertEquals(c[2], text(activity, R.id.pinStatusTextView));
            assertEquals("1234", storedPin());
        }
        enterPins(activity, "5678", "5678", "Salvar");
        assertTrue(activity.isFinishing());
        assertEquals("5678", storedPin());

        // A fresh login screen accepts the new PIN.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        EditText pin = login.findViewById(R.id.pinEditText);
        pin.setText("5678");
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void editSecretsShowsTheQuestionAndSavesTheNewPair() {
        registerUser("1234");
        EditSecretsActivity activity = Robolectric.setupActivity(EditSecretsActivity.class);
        assertEquals("Cor favorita?", text(activity, R.id.perguntaEditText));
        // A question of a single space counts as missing even though an answer is given.
        type(activity, R.id.perguntaEditText, " ");
        type(activity, R.id.respostaEditText, "Gato");
        click(activity, "Salvar");
        assertEquals("Informe a pergunta.", text(activity, R.id.secretsStatusTextView));

        type(activity, R.id.perguntaEditText, "Animal?");
        type(activity, R.id.respostaEditText, "Gato Preto");
        click(activity, "Salvar");
        assertTrue(activity.isFinishing());
        Cursor cursor = new UserDao(activity).getQuestionAndAnswer();
        cursor.moveToFirst();
        assertEquals("Animal?", cursor.getString(0));
        // The new answer is normalised as at registration, so "Gato Preto" becomes "gatopreto".
        assertEquals("gatopreto", cursor.getString(1));
    }
}
