package br.com.belvatra.whatsappmediasafe.login;

import android.content.Intent;
import android.os.Bundle;
import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.belvatra.whatsappmediasafe.R;

/**
 * Activity para registro do PIN de acesso do usuario
 *
 */
public class RegisterPinActivity extends Activity {

	private EditText pinEditText;
	private EditText confirmEditText;
	private TextView pinStatusTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_pin);
		
		// Obtendo a layout toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setActionBar(toolbar);
		
		this.pinEditText = (EditText) findViewById(R.id.pinEditText);
		this.confirmEditText = (EditText) findViewById(R.id.pinConfirmEditText);
		this.pinStatusTextView = (TextView) findViewById(R.id.pinStatusTextView);
	}
	
	/**
	 * Chamado quando o botao proximo e pressionado, ele verifica se o Edittext
	 * e preenchido, alem de verificar se as senhas coincidem. Caso nao atenda
	 * para esses casos é exibido uma mensagem de erro ao usuario no TextView de status.
	 * 
	 */
	public void nextRegisterStep(View v) {
		// Verificando se o campo esta cheio
		if (hasPinInput()) {
            // Verificando se o usuario escreveu algo no campo de confirmar senha
			if (hasConfirmInput()) {
                // Verificando se as senhas digitadas e a senha confirmada sao iguais
				if (pinsMatch()) {
					// Verificando se a senha tem ao menos 4 digitos
					if(isPinLongEnough())
					{
                        // Verificando se a senha tem no maximo 16 digitos
                        if(isPinNotTooLong())
                        {
                            // Define uma nova intent para a RegisterSecretActivity
                            Intent i = new Intent(this, RegisterSecretActivity.class);
                            // Passando como parametro o PIN digitado pelo usuario para a intent
                            i.putExtra("pin", pinEditText.getText().toString());
                            startActivity(i);
                        }
                        else {
                            pinStatusTextView.setText(R.string.pin_status_max_tamanho);
                            pinStatusTextView.setText(pinStatusTextView.getText() + " 16");
                        }
					}
					else {
						pinStatusTextView.setText(R.string.pin_status_min_tamanho);
						pinStatusTextView.setText(pinStatusTextView.getText() + " 4");
					}
				} 
				else {
					pinStatusTextView.setText(R.string.pin_status_confirm_diferente_pin);
				}
			} 
			else {
				pinStatusTextView.setText(R.string.pin_status_inform_confirm_text);
			}
		}
        // Se o campo senha nao foi preenchida
		else {
			pinStatusTextView.setText(R.string.pin_status_inform_pin_text);
		}
	}
	
	/**
	 * Esse metodo verifica se o PIN e confirm pin EditText foram correspondidos
	 * 
	 * @return verdadeiro se o PIN e confirm pin corresponderem e falso se nao corresponderem
	 */
    public boolean pinsMatch() {
    	return pinEditText.getText().toString().equals(
    			confirmEditText.getText().toString());
    }
    
    /**
     *
     * @return verdadeiro se o PIN for superior a 3
     */
    public boolean isPinLongEnough()
    {
    	return pinEditText.getText().length() >= 4;
    }
    
    /**
     * 
     * @return true if the PIN is 16 digits or less
     */
    public boolean isPinNotTooLong()
    {
    	return pinEditText.getText().length() <= 16;
    }
	
	/**
	 * Esse metodo verifica se o confirmar senha foi digitado ou nao.
	 *
	 * @return verdadeiro se nao estiver vazio e falso se estiver vazio
	 */
	public boolean hasConfirmInput() {
		return confirmEditText.getText().toString().trim().length() != 0;
	}
	
	/**
	 * 
	 * @return true if the PIN EditText is not empty and false otherwise
	 */
	public boolean hasPinInput() {
		return pinEditText.getText().toString().trim().length() != 0;
	}
}
