package br.com.belvatra.whatsappmediasafe.login;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.belvatra.whatsappmediasafe.R;
import br.com.belvatra.whatsappmediasafe.config.UILApplication;
import br.com.belvatra.whatsappmediasafe.data.UserDao;
import br.com.belvatra.whatsappmediasafe.data.database.DatabaseHelper;

import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * Atividade responsavel por obter o PIN e questoes necessaria para recuperar ele em caso de perca de senha
 *
 */
public class ForgotPinActivity extends Activity {

	private EditText answerEditText;
	private TextView statusTextView;
	private DatabaseHelper dbHelper;
	private UserDao pinRepository;
	private String secret_question = "";
	private String answer_of_secret_question = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_esqueceu_pin);
		
		// Obtendo a toolbar do layout e a setando como action bar
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setActionBar(toolbar);
		// Exibe o botao para voltar
		getActionBar().setDisplayHomeAsUpEnabled(true);

        // Obtem o tracker do aplicativo
        ((UILApplication)getApplication()).getTracker(UILApplication.Tracker.APP_TRACKER);

		EditText questionEditText = (EditText) findViewById(R.id.perguntaEditText);
		this.answerEditText = (EditText) findViewById(R.id.respostaEditText);
		this.statusTextView = (TextView) findViewById(R.id.respostaStatusTextView);
		dbHelper = new DatabaseHelper(this);
		pinRepository = new UserDao(this);

		// Obtendo os dados armazenados previamente
		loadSecurityData();
		// Exibindo no campo de pergunta a questao
		questionEditText.setText(secret_question);
		dbHelper.close();
	}

    // Metodo chamado ao iniciar a Activity
    @Override
    protected void onStart() {
        super.onStart();
        // Informa ao analytics o inicio da activity
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    // Metodo chamado ao parar a Activity
    @Override
    protected void onStop() {
        super.onStop();
        // Informa ao analytics a parada da activity
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Botao de voltar na top toolbar
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

    /**
     * A funcao verifica se um input foi submetido (nao vazio)
     * @return verdadeiro no caso de uma entrada nao vazia for submetida na Edittext
     */
    public boolean hasAnswerInput() {
    	return answerEditText.getText().toString().trim().length() != 0;
    }

    /**
     * Verificando se a entrada fornecida combina com a resposta do pergunta de verificacao
     * @return verdadeiro se a resposta é a mesma fornecida durante a configuracao
     */
    public boolean isAnswerCorrect() {
        // Converte para minusculo todos os caracteres e remove espacos
    	return answerEditText.getText().toString().replaceAll("\\s", "").trim().toLowerCase().
                equals(answer_of_secret_question);
    }

    /**
     * Metodo para carregar as informacoes armazenadas no banco de dados
     * das perguntas secretas e suas respostas
     */
    public void loadSecurityData() {
    	// Obtendo resultados do banco
        Cursor cursor = pinRepository.getQuestionAndAnswer();
        
        // Na primeira linha é retornado as colunas com pergunta e resposta
        if (cursor.moveToFirst()) {
        	secret_question = cursor.getString(cursor.getColumnIndex("pergunta"));
        	answer_of_secret_question = cursor.getString(cursor.getColumnIndex("resposta"));
        }
        cursor.close();
    }

    /**
     * Metodo para retorno da senha armazenada no banco de dados
     * @return strings da PIN
     */
    public String getRecoveredPin() {
        // Obtendo os resultados do banco
        Cursor cursor = pinRepository.getPin();
        // Na primeira linha do cursor retornado é obtida a senha
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("pin"));
            // Retorna uma string vazia
            } else {
                return "";
            }
        } finally {
            cursor.close();
        }
    }

    // Metodo chamado para recuperar a senha
	public void clickRecuperarPin(View v) {
		// Verificando se a resposta da secret question foi preenchida
		if (hasAnswerInput()) {
			// Verificando se a resposta da question e a resposta fornecida corresponde
			if (isAnswerCorrect()) {
				dbHelper.close();
				// Obtendo o PIN armazenado
				Intent i = new Intent();
				// Inserir o PIN armazenado na Intent
				i.putExtra("returnPin", getRecoveredPin());
				setResult(RESULT_OK, i);
				finish();
			// Se as respostas nao combinam, uma mensagem de erro e exibida ao usuario
			} else {
				statusTextView.setText(R.string.resposta_status_incorreto);
			}
		// Se o usuario nao forneceu uma resposta, exibe erro ao usuario
		} else {
			statusTextView.setText(R.string.resposta_status_inform_text);
		}
	}
}
