package br.com.belvatra.whatsappmediasafe.login;

import android.content.Intent;
import android.os.Bundle;
import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.belvatra.whatsappmediasafe.R;
import br.com.belvatra.whatsappmediasafe.data.UserDao;
import br.com.belvatra.whatsappmediasafe.data.database.DatabaseHelper;
import br.com.belvatra.whatsappmediasafe.main.MainActivity;

/**
 * Activity responsavel pelo registro da questao e resposta
 * no banco de dados
 *
 */
public class RegisterSecretActivity extends Activity {

	private String pin;
	private EditText questionEditText;
	private EditText answerEditText;
    private TextView secretStatusTextView;
    private DatabaseHelper dbHelper;
	private UserDao pinRepository;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_secret);
		
		// Obtendo a toolbar para a action bar
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setActionBar(toolbar);
		// Botao de voltar na top toolbar
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		this.questionEditText = (EditText) findViewById(R.id.perguntaEditText);
		this.answerEditText = (EditText) findViewById(R.id.respostaEditText);
        this.secretStatusTextView = (TextView) findViewById(R.id.secretStatusTextView);

        // Obtem o PIN passado pela RegisterPinActivity
        this.pin = getIntent().getExtras().getString("pin");
        dbHelper = new DatabaseHelper(this);
		pinRepository = new UserDao(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Chamado quando pressionado o botao de voltar
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

    /**
     * Chamado quando o botao concluido na tela é pressionado
     * Verifica que a pergunta de verificacao tenha sido recebida
     * Verifica que a resposta da questao de autenticacao tenha sido recebida
     * Se ambos os campos estao preenchidos, o PIN, questão e resposta é armazenado no banco de dados
     * @param v
     */
    public void cadastrarPinEmail(View v) {
    	// Verificando se o campo de pergunta foi preenchida
    	if (hasQuestionInput()) {
    		// Verificando se o campo de resposta foi preenchida
    		if (hasAnswerInput()) {
    			// Inserimos um pin no banco de dados
    			pinRepository.insert(0, pin, questionEditText.getText().toString(), 
    					answerEditText.getText().toString().replaceAll("\\s", "").trim().
                                toLowerCase());
    			dbHelper.close();
    			// Define a intent para MainActivity e termina a atual activity
    			Intent i = new Intent(this, MainActivity.class);
    			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    			startActivity(i);
    			finish();
    		// Se o campo de resposta nao foi preenchido, mostra uma mensagem de erro
    		} else {
                this.secretStatusTextView.setText(R.string.resposta_status_inform_text);
    		}
    	// Se o campo de pergunta nao foi preenchido, mostra uma mensagem de erro
    	} else {
            this.secretStatusTextView.setText(R.string.pergunta_status_inform_text);
    	}
    }

    /**
     * Este método e chamado quando o usuário pressiona o botao voltar
     * @param v
     */
    public void voltarRegisterPinActivity (View v) {
    	finish();
    }
    
    /**
     * Este metodo verifica se o campo pergunta do dialogo foi preenchida
     *
     * @return true se pergunta EditText campo nao foi vazio e falso se estiver vazio
     */
    public boolean hasQuestionInput()
    {
    	return questionEditText.getText().toString().trim().length() != 0;
    }
    
    /**
     * Este metodo verifica se o campo de resposta do dialogo foi preenchida
     * 
     * @return verdadeiro se nao estiver vazio e falso se estiver vazio
     */
    public boolean hasAnswerInput()
    {
    	return answerEditText.getText().toString().trim().length() != 0;
    }
}
