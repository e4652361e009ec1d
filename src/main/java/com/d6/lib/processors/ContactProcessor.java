/*
 * Maps flat contact JSON records, which carry no per-language data, onto Contact rows. The rows
 * are stored with one insert-or-replace after the whole queue is read. Each record needs an
 * identifier, while the other fields are fetched through containsString. A JSONException returns
 * false and writes nothing. executeDelete returns false, and the callbacks broadcast the contact
 * request code with a success flag.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Contact;
import com.d6.lib.services.DataService;

import java.util.ArrayList;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactProcessor extends Processor {

  private static final String TAG = "CONTACTPROCESSOR";
  private Context context;

  public ContactProcessor(Context context, DaoSession daoSession) {
    super(context, daoSession);
    this.context = context;
  }

  @Override protected boolean executeUpdate(Queue<JSONObject> transactionQueue) {

    ArrayList<Contact> contactArrayList = new ArrayList<>();

    try {
      while (!transactionQueue.isEmpty()) {
        JSONObject transactionObject = transactionQueue.remove();

        long id = transactionObject.getLong("identifier");
        Contact contact = new Contact(id);

        String details = containsString(transactionObject, "details");
        contact.setDetails(details);

        String order = containsString(transactionObject, "order");
        // order is stored as a number, so it must be a decimal integer string such as "3".
        contact.setOrder(Integer.valueOf(order));

        String title = containsString(transactionObject, "title");
        contact.setTitle(title);
        String phone = containsString(transactionObject, "phone");
        contact.setPhone(phone);

        String email = containsString(transactionObject, "email");
        contact.setEmail(email);

        contactArrayList.add(contact);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      return false;
    }
    // A contact whose identifier already exists is overwritten in full by the new record.
    daoSession.getContactDao().insertOrReplaceInTx(contactArrayList);
    return true;
  }

  @Override protected boolean executeDelete(Queue<JSONObject> transactionQueue) {
    return false;
  }

  @Override protected void onCompleted() {
    Intent intent = new Intent("DATA_INTENT");

    intent.putExtra("PROCESSOR_STATUS", true);
    intent.putExtra("DATA_REQUEST", DataService.REQUEST_CONTACT);
    localBroadcastManager.sendBroadcast(intent);
  }

  @Override protected void onError() {
    Intent intent = new Intent("DATA_INTENT");

    intent.putExtra("PROCESSOR_STATUS", false);
    intent.putExtra("DATA_REQUEST", DataService.REQUEST_CONTACT);
    localBroadcastManager.sendBroadcast(intent);
  }
}
