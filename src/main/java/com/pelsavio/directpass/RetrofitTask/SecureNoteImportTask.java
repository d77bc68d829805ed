/*
 * Uploads one batch of secure notes to the portal import endpoint and reports the outcome on the
 * default EventBus. The constructor builds the call from the session cookie and the notes list and
 * records whether this is the last batch. executeAsync enqueues the call and parses the raw JSON
 * body by hand. When returncode is 0, it posts 1512 for the last batch or 1511 otherwise, with the
 * whole JSON object as payload. Any other code posts 1513 with the server's data string, and parse
 * errors and transport failures also post 1513.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.UserDataResponse;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;

public class SecureNoteImportTask {
    private final static MyLogger Log = new MyLogger(LoggerFactory.getLogger(SecureNoteImportTask.class), "[SecureNoteImportTask] ");
    private RetrofitBaseApi mBaseAPI = null;
    Call<ResponseBody> mCall = null;
    private boolean mLastBatch = false;
    private Context mContext;

    public SecureNoteImportTask(Context context, String cookie, List<UserDataResponse.DataBean.SecurenoteBean> notes, boolean lastbatch) {
        mContext = context;
        mBaseAPI = new PortalRetrofit().getBaseAPI();
        mCall = mBaseAPI.secureNoteImport(("ci_session=" + cookie), notes);
        // This flag only decides which success id is posted; the request itself is the same.
        mLastBatch = lastbatch;
    }

    public void executeAsync() {
        mCall.enqueue(new RetrofitCallback<ResponseBody>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                // Transport failures are reported through the shared helper with the portal flag
                // set to true.
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, 1513, true);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<ResponseBody> response) {
                super.onResponse(response);
                RetrofitHttpEvent event = null;

                try {
                    // string() reads the whole body and can be called only once. A null body, as
                    // Retrofit gives for a non-2xx reply, throws here and is handled by the catch
                    // below.
                    String bodyString = response.body().string();

                    Log.debug("api/securenote/import: " + bodyString);

                    JSONObject object = new JSONObject(bodyString);
                    String _new = object.optString("_new");
                    String _update = object.optString("_update");
                    String success = object.optString("success");
                    String returncode = object.optString("returncode");
                    // Integer.valueOf throws NumberFormatException when returncode is absent
                    // (optString then gives "") or is not numeric. Either case lands in the catch
                    // and posts 1513.
                    if (Integer.valueOf(returncode) == 0) {
                        if (mLastBatch == true) {
                            event = new RetrofitHttpEvent(1512, object);
                        } else {
                            event = new RetrofitHttpEvent(1511, object);
                        }
                    } else {
                        // getString throws JSONException if "data" is missing, which also ends in
                        // the catch with 1513.
                        String data = object.getString("data");
                        event = new RetrofitHttpEvent(1513, null, returncode, data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.error(e.toString());
                    // Parse and read errors are reported the same way as transport failures, so
                    // listeners handle a single failure id.
                    event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(e, 1513, true);
                }
                EventBus.getDefault().post(event);
            }
        });
    }
}
