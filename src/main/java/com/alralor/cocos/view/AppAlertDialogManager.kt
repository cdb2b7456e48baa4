package com.alralor.cocos.view

import android.app.Activity
import android.content.Intent
import android.net.Uri

import androidx.appcompat.app.AlertDialog

object AppAlertDialogManager {
    private var sAlertDialog: AlertDialog? = null
    private var sApp: Activity? = null
    private var sUrl: String? = null

    // Reuses the dialog while the activity and url stay the same; such calls only replace its message.
    fun displayOneBtnDialog(app: Activity, msg: String, url: String): AlertDialog? {
        if (sAlertDialog != null && sApp === app && sUrl == url){
            sAlertDialog!!.setMessage(msg)
        }else{
            sApp = app
            sUrl = url
            sAlertDialog = AlertDialog.Builder(app).setMessage(msg)
                .setPositiveButton("升级"
                ){dialog, which ->
                    val uri: Uri = Uri.parse(url)
                    // Opens the url with the activity that this dialog was built for.
                    app.startActivity(Intent(Intent.ACTION_VIEW, uri)) }
                .setCancelable(false)
                .create()
        }
        // Not shown here; callers must call show() themselves.
        return sAlertDialog
    }

}
