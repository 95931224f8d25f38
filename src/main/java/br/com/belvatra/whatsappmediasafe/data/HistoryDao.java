package br.com.belvatra.whatsappmediasafe.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.belvatra.whatsappmediasafe.data.database.DatabaseHelper;

/**
 * Reads and writes the "historico" table. The constructor opens a writable database, so the schema
 * may be created or upgraded first.
 */
public class HistoryDao
{
    private SQLiteDatabase db;

    public HistoryDao(Context context)
    {
        DatabaseHelper helper = new DatabaseHelper(context);
        db = helper.getWritableDatabase();
    }

    /**
     * Salva um registro de acesso no histórico
     *
     * @param pin
     * @param status
     * @return ID do registro salvo.
     */
    public long insert(String pin, String status)
    {
        ContentValues values = new ContentValues();
        values.put("pin", pin);
        values.put("status", status);
        return db.insert("historico", null, values);
    }

    /**
     * Retorna o histórico de acessos
     *
     * @return Histórico salvo
     */
    public Cursor getHistory()
    {
        // rowid is aliased as _id because cursor adapters need an _id column. Rows are ordered by
        // date only, so entries from the same day have no set time order.
        return db.query("historico",
                new String[]{"rowid _id", "pin", "data", "tempo", "status"}, null,
                null, null, null, "data");
    }

    /**
     * Exclui o histórico todo.
     */
    public void clearHistory()
    {
        db.delete("historico", null, null);
    }
}
