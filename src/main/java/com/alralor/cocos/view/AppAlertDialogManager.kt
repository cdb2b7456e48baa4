package com.alralor.cocos.view

import android.app.Activity
import android.content.Intent
import android.net.Uri

import androidx.appcompat.app.AlertDialog

object AppAlertDialogManager {
    private var sAlertDialog: AlertDialog? = null

    // Reuses the dialog once created; later calls only replace its message.
    fun displayOneBtnDialog(app: Activity, msg: String, url: String): AlertDialog? {
        if (sAlertDialog != null){
            sAlertDialog!!.setMessage(msg)
        }else{
            sAlertDialog = AlertDialog.Builder(app).setMessage(msg)
                .setPositiveButton("升级"
                ){dialog, which ->
                    val uri: Uri = Uri.parse(url)
                    // Opens the url and uses the activity from the first call; later calls' url
                    // and app are never used by this button.
                    app.startActivity(Intent(Intent.ACTION_VIEW, uri)) }
                .setCancelable(false)
                .create()
        }
        // Not shown here; callers must call show() themselves.
        return sAlertDialog
    }

}
