package br.com.belvatra.whatsappmediasafe.data.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the "db_user" file at version 2. Each DAO builds its own helper on the same file.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private String createUserTable = "create table if not exists user(iduser integer primary key, pin text not null, pergunta text not null, resposta text not null);";
    /**
     * data and tempo default to SQLite's CURRENT_DATE and CURRENT_TIME, which are UTC in the forms
     * 'YYYY-MM-DD' and 'HH:MM:SS'.
     */
    private String createHistoryTable = "create table if not exists historico(idhistorico integer primary key autoincrement, pin text not null,data DATETIME DEFAULT CURRENT_DATE, tempo DATETIME DEFAULT CURRENT_TIME, status text not null);";

    /**
     * Construtor. Inicializa o SQLiteOpenHelper.
     *
     * @param context O contexto.
     */
    public DatabaseHelper(Context context) {
        // Se atualizar a base dados atualizar a versão
        super(context, "db_user", null, 2);
    }

    /**
     * Cria a tabela.
     * Chamado quando não existir o Database.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // "if not exists" lets onUpgrade run this again on a database that already has the tables.
        try
        {
            db.execSQL(createUserTable);
            db.execSQL(createHistoryTable);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Responsável por atualizar a base de dados se for necessário.
     * É chamado quando a versão da base existente for menor que a versão atual.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // A version 1 database gets the historico table here. onCreate then only adds tables that
        // are still missing.
        switch (oldVersion)
        {
            case 1:
                db.execSQL(createHistoryTable);
                break;
            default:
                break;
        }

        this.onCreate(db);
    }
}
