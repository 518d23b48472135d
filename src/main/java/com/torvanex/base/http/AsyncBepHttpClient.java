/*
 * Runs BepHttpClient requests off the calling thread. get and post return at once and submit the
 * inherited request call to a cached thread pool, with null parameters for GET. The BaseProcessor
 * callbacks therefore start from a pool thread.
 */
package com.torvanex.base.http;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncBepHttpClient extends BepHttpClient {

    /**
     * A cached pool creates threads on demand and reuses idle ones. Each client instance owns its
     * own pool.
     */
    ExecutorService threadPool = Executors.newCachedThreadPool();

    public AsyncBepHttpClient(String stringUrl) {
        super(stringUrl);
    }


    @Override
    public void get(final BaseProcessor baseProcessor){
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                request(Method.GET,null, baseProcessor);
            }
        });
    }

    @Override
    public void post(final Map<String, String> postParamsMap, final BaseProcessor baseProcessor) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                request(Method.POST,postParamsMap, baseProcessor);
            }
        });
    }

}
