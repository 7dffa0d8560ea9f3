/*
 * Shows a full-screen signature pad and returns the drawn signature to the caller as bytes. init
 * hides the toolbar, finds the pad and three buttons, and routes all clicks to onClick. Return
 * closes the screen without a result, delete clears the pad, and ok hands the signature back. The
 * pad's signing callbacks are left empty.
 */
package com.dordator.android.spsp.app.activitys.Traffic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.utils.PhotoUtils2;
import com.github.gcacace.signaturepad.views.SignaturePad;

@ContentView(R.layout.activity_sigin_write)
public class SiginWriteActivity extends BaseAppActivity implements View.OnClickListener{

    private View btnReturn;
    private View btnDelete;
    private View btnOk;
    private SignaturePad mSignaturePad;


    @Override
    protected void init() {
        this.hideToolBar();
        mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        btnReturn=findViewById(R.id.btnReturn);
        btnDelete=findViewById(R.id.btnDelete);
        btnOk=findViewById(R.id.btnOk);
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {


            }

            @Override
            public void onClear() {

            }
        });
        this.btnReturn.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the three registered buttons reach this method. Any other id falls through and does
        // nothing.
        switch (view.getId())
        {
            case R.id.btnOk:
                ok();
                break;
            case R.id.btnReturn:
                finish();
                break;
            case R.id.btnDelete:
                mSignaturePad.clear();
                break;

        }
    }

    /**
     * An empty pad, or a null bitmap, shows a toast and keeps the screen open. Otherwise the
     * bitmap's bytes go under "sigin" with type "signtype", which the caller can check, and the
     * screen finishes with RESULT_OK.
     */
    private void ok() {
        if( mSignaturePad.isEmpty()){
            this.showCustomToast("请签名！");

        }else{
            Bitmap bitmap=mSignaturePad.getSignatureBitmap();
            if(bitmap==null)
            {
                this.showCustomToast("请书写后确定!");
            }else{
                Bundle bundle = new Bundle();
                bundle.putByteArray("sigin", PhotoUtils2.BitmapToByte(bitmap));
                bundle.putString("type", "signtype");
                Intent intent=new Intent();
                intent.putExtras(bundle);
                SiginWriteActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
