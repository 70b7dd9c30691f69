/*
 * Static helpers that send Volley requests and hand results back to the caller through an Android
 * Handler. Each success posts a Message with what = 1 whose obj is the result of
 * GsonUtil.jsonToList for the response text and the given class. getDatas sends a POST form built
 * from a parameter map and reports failures as a what = 2 Message carrying a readable error text;
 * getPrice sends a JSON request and only logs failures. Both share one lazily built RequestQueue.
 */
package com.calroren.discountprofitcalculator.https;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calroren.discountprofitcalculator.utils.GsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetDataHttps {

    /**
     * The queue is built by the first call and shared by every later one; the requests are
     * replaced each time.
     */
    private static RequestQueue mRequestQueue;
    /**
     * Each call overwrites these fields with the newest request; requests already added to the
     * queue still run.
     */
    private static StringRequest mStringRequest;
    private static JsonObjectRequest objectRequest;

    /**
     * @param context 上下文
     * @param params  请求参数
     * @param handler 回调
     * @param server  请求地址
     * @param clazz   解析类型
     */
    public static <T> void getDatas(final Context context, final HashMap<String, String> params, final Handler handler, String server, final Class<T> clazz) {
        // POST form request whose body fields come from params via getParams.
        mStringRequest = new StringRequest(Request.Method.POST, server,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Message mGetDataMessage = new Message();
                        // what = 1 marks success, so the handler can tell it from the what = 2
                        // error message sent below.
                        mGetDataMessage.what = 1;
                        // The listener runs on the main thread, and the Handler then delivers the
                        // parsed result on its own looper.
                        mGetDataMessage.obj = GsonUtil.jsonToList(response, clazz);
                        handler.sendMessage(mGetDataMessage);
                        Log.d("params", response);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Nothing is sent for a null error, so the handler gets no what = 2 message in
                // that case.
                if (error != null) {
                    Message reqMessage = new Message();
                    reqMessage.what = 2;
                    // The text comes from getErrorMessage, which maps the Volley error type to a
                    // fixed message.
                    reqMessage.obj = getErrorMessage(error, context);
                    handler.sendMessage(reqMessage);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the POST body; a null or empty map sends no body
                // fields.
                return params;
            }
        };
        // First attempt times out after 20000 ms; the retry count and backoff multiplier are
        // Volley's defaults.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue(context).add(mStringRequest);
    }

    public static <T> void getPrice(final Context context, final Handler handler, String server, final Class<T> clazz) {
        // With no JSON body passed, this JsonObjectRequest constructor sends a GET.
        objectRequest = new JsonObjectRequest(server, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Message mGetDataMessage = new Message();
                        mGetDataMessage.what = 1;
                        // The parsed object is turned back into text so it goes through the same
                        // GsonUtil.jsonToList path as getDatas.
                        mGetDataMessage.obj = GsonUtil.jsonToList(response.toString(), clazz);
                        handler.sendMessage(mGetDataMessage);
                        Log.d("params", response.toString());

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are written to the log; no message is sent to the handler.
                Log.e("recyclerveiw", "onErrorResponse:" + error);
            }
        });

        objectRequest.setRetryPolicy(new RetryPolicy() {
            //返回当前重试请求超时时间
            @Override
            public int getCurrentTimeout() {
                // Each attempt waits at most 5 seconds.
                return 5 * 1000;
            }

            //返回当前请求重试次数
            @Override
            public int getCurrentRetryCount() {
                return 5 * 1000;
            }

            //重试前回调
            // Throwing gives up at once, so a timeout reaches the error listener.
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        requestQueue(context).add(objectRequest);
    }

    /**
     * The one queue that every request goes on, built by the first one.
     */
    private static RequestQueue requestQueue(Context context) {
        // The queue is built from the context of the first caller and reused afterwards.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
        }
        return mRequestQueue;
    }

    /*
     * 错误回调--返回错误提示
     */
    private static String getErrorMessage(VolleyError error, Context context) {
        String msg = "";

        if (error != null) {
            // Each check overwrites msg, so the last matching type decides the text; any other
            // type, such as AuthFailureError, leaves msg empty.
            if (error instanceof TimeoutError) {
                msg = "网络连接超时,请重新连接！";
            }
            if (error instanceof ServerError) {
                msg = "网关超时,请重新连接";
            }
            if (error instanceof NetworkError) {
                msg = "网络链接不可用，請檢測!";
            }

            if (error instanceof ParseError) {
                msg = "數據格式錯誤";
            }
        }
        return msg;
    }
}
