package br.com.belvatra.whatsappmediasafe.login;

import android.os.Bundle;
import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.belvatra.whatsappmediasafe.R;
import br.com.belvatra.whatsappmediasafe.data.UserDao;
import br.com.belvatra.whatsappmediasafe.data.database.DatabaseHelper;

/**
 * Activite Responsavel pela edicao da senha
 */
public class EditPinActivity extends Activity {

	private EditText pinEditText;
	private EditText pinConfirmEditText;
	private TextView pinStatusTextView;
	private DatabaseHelper dbHelper;
	private UserDao pinRepository;
    private String pinMinLengthTextStatus;
    private String pinLengthTextStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_pin);
		
		// Obtem a toolbar do layout e seta como acao da action bar
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setActionBar(toolbar);
		// Seta o botao de voltar na tela principal
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		this.pinEditText = (EditText) findViewById(R.id.pinEditText);
		this.pinConfirmEditText = (EditText) findViewById(R.id.pinConfirmEditText);
		this.pinStatusTextView = (TextView) findViewById(R.id.pinStatusTextView);
		
		this.dbHelper = new DatabaseHelper(this);
		this.pinRepository = new UserDao(this);

        // Obtem a string a ser exibida no campo de status que indica quando a senha precisa ter um tamanho minimo
        // e concatena ao texto o tamanho minimo de digitos cadastrados
        pinMinLengthTextStatus = getString(R.string.pin_status_min_tamanho) + " 4";

        // Obtem a string a ser exibida no campo de status que indica quando a senha passou do tamanho maximo
        // e concatena ao texto o tamanho maximo de digitos cadastrados
        pinLengthTextStatus = getString(R.string.pin_status_max_tamanho) + " 16";
	}
	
	public boolean hasAnyPin() {
		return pinEditText.getText().toString().trim().length() != 0 ||
    		   pinConfirmEditText.getText().toString().trim().length() != 0;
	}
	
	public boolean hasNewPin() {
		return pinEditText.getText().toString().trim().length() != 0;
	}
	
	public boolean hasConfirmPin() { 
		return pinConfirmEditText.getText().toString().trim().length() != 0;
	}

    /*
        * Método para verificar se o tamanho da senha e menor que o tamanho minimo.
     */
    public boolean isPinLongEnough()
    {
        // Define um inteiro de acordo com o tamanho da senha
        // E retornando true caso o tamanho seja maior ou igual a 4 digitos
        int passwordLength = pinEditText.getText().toString().trim().length();
        return passwordLength >= 4;
    }

    /*
        * Método para verificar se o tamanho da senha e maior que o tamanho maximo.
     */
    public boolean isPinNotTooLong()
    {
        // Define um inteiro de acordo com o tamanho da senha
        // E retornando true caso o tamanho seja menor ou igual a 16 digitos
        int passwordLength = pinEditText.getText().toString().trim().length();
        return passwordLength <= 16;
    }

    /*
        * Método para verificar se as duas senhas coincidem
     */
    public boolean pinsMatch()
    {
        return pinConfirmEditText.getText().toString().equals(pinEditText.getText().toString());
    }

    // Método chamado quando o botão de editar a senha for pressionado
	public void clickButtonEditPin(View v) {
		// Verificando se algum dos campos de senha foi preenchido
		if(hasAnyPin()) {
			// Verificando se a nova senha ou a confirmacao foi preenchida
			if(hasNewPin() || hasConfirmPin()) {
				// Verificando se a senha tem ao menos 4 digitos
				if(isPinLongEnough())
				{
                    // Verificando se a senha tem no maximo 16 digitos
                    if(isPinNotTooLong())
                    {
                        // Verificando se a senha digitada e a senha repetida sao iguais
                        if(pinsMatch())
                        {
                            // Armazena no banco de dados a nova senha
                            if(pinRepository.updatePin(0, pinEditText.getText().toString())) {
                                dbHelper.close();
                                // Exibindo uma mensagem ao usuario sobre o sucesso da operacao
                                Toast.makeText(this, getString(R.string.pin_toast_atualizou_ok),
                                        Toast.LENGTH_SHORT).show();
                                finish();

                                // Em caso de erro, exibe uma mensagem ao usuario sobre o fracasso da operacao
                            } else {
                                Toast.makeText(this, getString(R.string.pin_toast_atualizou_fail),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            pinStatusTextView.setText(R.string.pin_status_edit_confirm_diferente_pin);
                        }
                    }
                    else {
                        pinStatusTextView.setText(pinLengthTextStatus);
                    }
				}
				else {
					pinStatusTextView.setText(pinMinLengthTextStatus);
				}
			}
		} 
		else {
			finish();
		}
	}
}
