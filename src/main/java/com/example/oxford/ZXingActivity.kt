/*
 * Shows a camera QR scanner and hands its first result back to the launching activity. The camera
 * runs only between onStart and onStop, and each success or camera error finishes the screen
 * through setQrResult.
 */
package com.example.oxford

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView

class ZXingActivity : AppCompatActivity(), QRCodeView.Delegate {

    private lateinit var mZxingView: ZXingView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_zxing)

        mZxingView = findViewById(R.id.zxing_view)
        mZxingView.setDelegate(this)

        findViewById<TextView>(R.id.back).setOnClickListener {
            finish()
        }
    }

    /**
     * Runs on every return to the foreground, so scanning resumes after the camera was stopped in
     * onStop.
     */
    override fun onStart() {
        super.onStart()
        mZxingView.startCamera() // 打开摄像头预览
        mZxingView.startSpotAndShowRect() // 显示扫描框并开始识别
    }

    override fun onStop() {
        super.onStop()
        mZxingView.stopCamera() // 关闭摄像头预览
    }

    override fun onScanQRCodeSuccess(result: String) {
        mZxingView.stopSpot() // 停止识别
        setQrResult(result)
    }

    override fun onScanQRCodeOpenCameraError() {
        mZxingView.stopSpot() // 停止识别
        // An empty string tells the caller the camera could not open, as opposed to a decoded
        // code.
        setQrResult("")
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    private fun setQrResult(result: String) {
        val data = Intent().apply {
            putExtra("qrcode", result)
        }

        // Callers must match result code 10000, not RESULT_OK, and read the "qrcode" extra.
        setResult(10000,data)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Recognition is stopped here as well, covering exits that were not caused by a scan
        // result.
        mZxingView.stopSpot() // 停止识别
    }
}
