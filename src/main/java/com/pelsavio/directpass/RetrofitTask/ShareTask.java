/*
 * Sends a share payload to the portal, using the session cookie held in EnvProperty.CI_SESSION,
 * and posts the outcome on EventBus: 1680 on success and 1681 on failure. A toast is also shown on
 * success and on transport failure. The response body is read as raw JSON, and only its returncode
 * field is examined. "0" means success, a few known codes map to readable descriptions, and any
 * other code maps to "Unknown error code: <code>". Body read errors post 1681 as well.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.firebase.FcmHelperFunc;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.SharePayload;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.views.CommonViews;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;

public class ShareTask {

  private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(ShareTask.class), "[SharePassword][API]");
  private final int mApiOkEvent;
  private final int mApiFailedEvent;
  private Call<ResponseBody> call;
  private RetrofitBaseApi mBaseAPI = null;
  private Context mContext;

  public ShareTask(Context context, SharePayload payload) {
    mContext = context;
    mBaseAPI = new PortalRetrofit().getBaseAPI();
    mApiOkEvent = 1680;
    mApiFailedEvent = 1681;
    // The cookie is read from the static when the task is constructed, so a session change after
    // that is not seen by this instance.
    call = mBaseAPI.share(("ci_session=" + EnvProperty.CI_SESSION),payload);
  }

  public void executeAsync() {
    Log.debug("mBaseAPI.getClass():" + String.valueOf(mBaseAPI.getClass()));
    call.enqueue(new RetrofitCallback<ResponseBody>(mContext) {
      @Override
      public void onFailure(Throwable t) {
        super.onFailure(t);
        // The event is posted before the toast, using the same helper as the other tasks with the
        // portal flag set.
        RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mApiFailedEvent, true);
        EventBus.getDefault().post(event);
        // The toast falls back to a fixed text when the throwable has no message.
        if (t.getLocalizedMessage() != null) {
          CommonViews.errorToast(mContext, t.getLocalizedMessage());
        } else {
          CommonViews.errorToast(mContext, "Unknown error");
        }
      }

      @Override
      public void onResponse(Response<ResponseBody> response) {
        try {
          ResponseBody body = response.body();
          // A null body (a non-2xx answer) is reported as a server error.
          if (body == null) {
            Log.error("Null response. HTTP " + response.code());
            // The failure is reported with a fixed error code and the HTTP status as description,
            // for example "HTTP 404".
            EventBus.getDefault().post(new RetrofitHttpEvent(mApiFailedEvent, null, "49010001", "HTTP " + response.code()));
            return;
          }
          // string() consumes the body. Only the returncode value is extracted, and it is compared
          // as a string.
          String ret = FcmHelperFunc.getValueFromJsonString(body.string(), "", "returncode");
          RetrofitHttpEvent event = null;
          if (ret.equals("0")) {
            event = new RetrofitHttpEvent(mApiOkEvent, "");
            CommonViews.normalToast(mContext, "OK");
          } else {
            String description = null;
            // Known codes get readable descriptions. For example, "94010041" gives "Duplicated
            // shared data", while "12345" gives "Unknown error code: 12345". No toast is shown on
            // this path.
            switch (ret) {
              case "94010001":
                description = "Need Sign-in First";
                break;
              case "94010002":
                description = "Wrong Parameters";
                break;
              case "94010041":
                description = "Duplicated shared data";
                break;
              default:
                description = "Unknown error code: " + ret;
            }
            event = new RetrofitHttpEvent(mApiFailedEvent, null, ret, description);
            Log.error(description);
          }
          EventBus.getDefault().post(event);
        } catch (IOException e) {
          e.printStackTrace();
          // A body read error is reported like a transport failure but without a toast.
          EventBus.getDefault().post(RetrofitHttpEvent.BestOnFailureRetrofitEvent(e, mApiFailedEvent, true));
        }
      }
    });
  }


}
