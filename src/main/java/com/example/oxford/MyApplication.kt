/*
 * Sets up the application process: it stores itself in a static reference, starts GradeVoice, then
 * configures Umeng analytics with a key read from manifest meta-data.
 */
package com.example.oxford

import android.app.Application
import android.content.pm.PackageManager
import com.alralor.grade_voice.GradeVoice
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

class MyApplication : Application(){
    override fun onCreate() {
        super.onCreate()
        // Set first, so code run by the later init calls can already reach the instance.
        instance = this
        GradeVoice.init(this)
        umengInit()
    }

    private fun umengInit(){
        try {
            val info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            // With no meta-data, metaData is null; the exception is caught below and analytics
            // setup is skipped.
            val appKey = info.metaData.getString("UMENG_APPKEY")
            UMConfigure.setLogEnabled(true)
            UMConfigure.preInit(this,appKey,null)
            UMConfigure.init(
                this,
                appKey,
                null,
                UMConfigure.DEVICE_TYPE_PHONE, null)
            UMConfigure.setProcessEvent(true)
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    companion object{
        /**
         * Reading this before onCreate runs throws UninitializedPropertyAccessException.
         */
        lateinit var instance: MyApplication
            private set
    }


}
