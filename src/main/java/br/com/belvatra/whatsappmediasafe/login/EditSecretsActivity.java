package br.com.belvatra.whatsappmediasafe.login;

import android.database.Cursor;
import android.os.Bundle;
import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.belvatra.whatsappmediasafe.R;
import br.com.belvatra.whatsappmediasafe.data.UserDao;
import br.com.belvatra.whatsappmediasafe.data.database.DatabaseHelper;

/**
 * Activity Responsavel pela edicao da pergunta e resposta
 *
 */
public class EditSecretsActivity extends Activity {

	private EditText questionEditText;
	private EditText answerEditText;
	private TextView secretsStatusTextView;
    private DatabaseHelper dbHelper;
	private UserDao pinRepository;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_secrets);
		
		// Obtem a toolbar definida no layout e a define como action bar
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setActionBar(toolbar);
		// Exibe o botao de voltar na top toolbar
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		this.questionEditText = (EditText) findViewById(R.id.perguntaEditText);
		this.answerEditText = (EditText) findViewById(R.id.respostaEditText);
		this.secretsStatusTextView = (TextView) findViewById(R.id.secretsStatusTextView);
		
		this.dbHelper = new DatabaseHelper(this);
		this.pinRepository = new UserDao(this);

        // Exibindo no campo de questionamento a questao armazenada previamente no banco
        questionEditText.setText(loadQuestion());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Task do botao de voltar
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

    /**
     * Metodo para obter informacoes do {@link Cursor} e recuperar a questao armazenada
     * Caso nao encontre uma questao armazenada, sera retornado uma string vazia
     * @return questao de verificação armazenada; se nenhuma questao for armazenada, uma string vazia é retornada
     */
    public String loadQuestion() {
    	// Obter resultados da tabela
        Cursor cursor = pinRepository.getQuestion();
        // Retorna a coluna da primeira linha retornada
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("pergunta"));

                // Retorna uma string vazia
            } else {
                return "";
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Metodo para verificar se a pergunta foi preenchida
     * @return true se tiver sido inserida alguma questao
     */
    public boolean hasQuestion()
    {
        return questionEditText.getText().toString().trim().length() != 0;
    }

    /**
     * Metodo para verificar se a resposta foi preenchida
     * @return true se tiver sido inserida alguma resposta
     */
    public boolean hasAnswer()
    {
        return answerEditText.getText().toString().trim().length() != 0;
    }

    // Essa funçao e chamada quando o botao de editar a pergunta e resposta e pressionado
	public void clickButtonEditSecrets(View v) {
		// Verificando se uma resposta foi fornecida
		if (hasAnswer()) {
			// Quando houver resposta, verificando se a pergunta foi fornecida
			if (hasQuestion()) {
				// Armazena as perguntas secretas no banco de dados
                if (pinRepository.updateQuestion(0, questionEditText.getText().toString(), answerEditText
                        .getText().toString().replaceAll("\\s", "").trim().toLowerCase())) {
                    dbHelper.close();
                    // Exibe uma mensagem ao usuario a respeito do sucesso da operacao
                    Toast.makeText(this, getString(R.string.secrets_toast_atualizou_ok),
                            Toast.LENGTH_SHORT).show();
                    finish();

                    // Em caso de fracasso, exibe uma mensagem de erro
                } else {
                    Toast.makeText(this, getString(R.string.secrets_toast_atualizou_fail),
                            Toast.LENGTH_SHORT).show();
                }
			// Em caso de falta de pergunta, sera exibida uma mensagem na tela do usuario
			} else {
                secretsStatusTextView.setText(R.string.pergunta_status_inform_text);
			}
		// Quando nao houver resposta, encerra a activity
        } else {
			finish();
		}
	}
}
