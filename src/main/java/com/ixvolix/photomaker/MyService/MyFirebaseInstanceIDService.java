/*
 * Firebase messaging service subclass that only adds a log message when the service is created.
 */
package com.ixvolix.photomaker.MyService;

import app.log.Logger;

import com.google.firebase.messaging.FirebaseMessagingService;

public class  MyFirebaseInstanceIDService extends FirebaseMessagingService
{

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logObject("onCreate: id服务已经启动");
    }
}
