package br.com.belvatra.whatsappmediasafe.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.belvatra.whatsappmediasafe.R;
import br.com.belvatra.whatsappmediasafe.data.HistoryDao;
import br.com.belvatra.whatsappmediasafe.data.UserDao;
import br.com.belvatra.whatsappmediasafe.data.database.DatabaseHelper;
import br.com.belvatra.whatsappmediasafe.main.MainActivity;

/**
 * Activity principal para realizar o login do usuario
 */
public class LoginActivity extends Activity {

	private static int REQUEST_FORGOT_PIN = 1;
	private EditText pinEditText;
	private TextView pinStatusTextView;
	private Button forgotPinButton;
	private DatabaseHelper dbHelper;
	private UserDao pinRepository;
	private HistoryDao attemptLogger;
	private int failedAttempts = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		this.pinEditText = (EditText) findViewById(R.id.pinEditText);
		this.pinStatusTextView = (TextView) findViewById(R.id.pinStatusTextView);
		this.forgotPinButton = (Button) findViewById(R.id.buttonEsqueceuSenha);
		
		// Seta o Edittext para ficar em foco para o usuario poder digitar
		pinEditText.requestFocus();
		
		this.dbHelper = new DatabaseHelper(this);
		this.pinRepository = new UserDao(this);
		this.attemptLogger = new HistoryDao(this);

        /** 
         * Quando o PIN do usuario e inserido corretamente uma Intent da MainActivity é iniciada
         * e a LoginActivity é terminada
         */
		pinEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)	 {
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) 
						|| (actionId == EditorInfo.IME_ACTION_DONE)) {
					
					String currentAttemptPin = pinEditText.getText().toString();
					String currentAttemptStatus;
			        if (pinMatches()) {
			        	currentAttemptStatus = "O";

						// No caso em que o usuario digite o pin correto, fechamos o dbHelper,
			    		// pois ele nao sera mais usado na LoginActivity
						dbHelper.close();
						Intent i = new Intent(getBaseContext(), MainActivity.class);
						startActivity(i);
						finish();
			        }
			        // Exiba uma mensagem de erro ao usuario e limpe o pin digitado
			        else
			        {
			        	currentAttemptStatus = "F";
			        	failedAttempts++;
			        	
			        	if(failedAttempts>=5)
			        	{
				        	pinStatusTextView.setText(R.string.pin_status_passou_tentativas_max);
				        	pinEditText.setText("");
				        	pinEditText.setEnabled(false);
				        	forgotPinButton.setVisibility(View.VISIBLE);
			        	}
			        	else {
			        		pinStatusTextView.setText(R.string.pin_status_incorreto);
			        		pinEditText.setText("");
			        	}
			        }
			        
			        // Adiciona a tentativa de login para o banco de dados
			        attemptLogger.insert(currentAttemptPin, currentAttemptStatus);
				} 
				return false;
			}				
		});
	}

    @Override
    protected void onResume() {
        super.onResume();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Obtem o PIN armazenado retornado pela ForgotPinActivity
		if(requestCode == REQUEST_FORGOT_PIN && resultCode == RESULT_OK)
		{
			failedAttempts = 0;
			String userNewPassword = data.getStringExtra("returnPin");
			String dialogMessage = getString(R.string.pin_seu_dialog) + " " + userNewPassword;

			// Ativa o PIN para ser digitado
			pinEditText.setEnabled(true);

			// Atualiza o editText com o pin recuperado
			pinEditText.setText(userNewPassword);
			pinStatusTextView.setText("");
			forgotPinButton.setVisibility(View.GONE);
			
			// Mostra ao usuario o PIN atual
			new AlertDialog.Builder(LoginActivity.this)
	        .setTitle(R.string.pin_seu_dialog_title)
	        .setMessage(dialogMessage)
	        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {}
	         })
	        .setIcon(android.R.drawable.ic_dialog_info)
	        .show();
		}
	}
	
	/**
	 * Esse metodo verifica se o PIN digitado combina com o banco de senhas
	 * 
	 * @return verdadeiro se as senhas combinarem e falso se nao
	 */
	public boolean pinMatches() {		
		return pinEditText.getText().toString().equals(getStoredPin());
	}
	
	 /**
     * Este metodo retorna a senha armazenada
     * @return a senha armazenada
     */
    public String getStoredPin() {
    	
    	// Obtendo os recursos no banco de dados
        Cursor cursor = pinRepository.getPin();
        
        // Obtendo a coluna com o pin armazenado
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("pin"));
            } 
            else {
                return "";
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Metodo chamado quando o usuario pressionar o botao "forgot pin", inicia a ForgotPinActivity
     * aguardando o PIN recuperado como resultado
     * 
     */
    public void clickEsqueceuPin(View v) {
    	// Setando a intent como ForgotPinActivity e setando um codigo que nos permite
        // receber o PIN armazenado pela activity
    	Intent i = new Intent(LoginActivity.this, ForgotPinActivity.class); 
    	startActivityForResult(i, REQUEST_FORGOT_PIN);
    }
}
