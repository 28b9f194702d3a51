/*
 * Shows the outcome of a card scan held by the WbCloudOcrSDK singleton. onCreate looks up the
 * views first, then init reads the SDK result and copies its text fields into them. result.type
 * chooses which fields are filled and whether the two full card images are decoded from their file
 * paths. The return icon either just closes this screen or, outside the SDK's normal mode, opens
 * TencentOcrEntryActivity first; the finish button only closes it.
 */
package com.quarivo.borrower.activity.tencentocr.ocr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivo.R;
import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.net.EXIDCardResult;
import com.webank.normal.tools.WLogger;

/**
 * 显示 ocr结果页面
 **/

public class TencentOcrResultActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "ResultActivity";
    /**
     * Fetched once in init from the SDK and only read there; nothing here writes back to it.
     */
    private EXIDCardResult result;
    private TextView name, sex, nation, birth, address, idNo,office,validDate,frontSign,orderNo,ocrId;
    private ImageView vidcard_front;
    private ImageView vidcard_end;
    private ImageView returnBt;
    private Button finishBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tencent_ocr_result);
        // The views are looked up before init runs, since init writes straight into them.
        initViews();
        init();
    }

    private void initViews() {
        vidcard_front = this.findViewById(R.id.vidcard_front);
        vidcard_end = this.findViewById(R.id.vidcard_back);
        name = this.findViewById(R.id.user_name);
        sex = this.findViewById(R.id.user_sex);
        nation = this.findViewById(R.id.user_nation);
        birth = this.findViewById(R.id.user_birth);
        address = this.findViewById(R.id.user_address);
        idNo = this.findViewById(R.id.user_idNo);
        office = this.findViewById(R.id.user_office);
        validDate = this.findViewById(R.id.user_validDate);

        frontSign = this.findViewById(R.id.front_sign);
        orderNo = this.findViewById(R.id.orderNo);
        ocrId = this.findViewById(R.id.ocrId);
        returnBt = findViewById(R.id.return_ocr_iv);
        returnBt.setOnClickListener(this);

        finishBt = this.findViewById(R.id.finish_bt);
        finishBt.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.return_ocr_iv){
            // In the normal mode closing is enough; in any other mode TencentOcrEntryActivity is
            // started before finishing, so it comes up next in place of this screen.
            if(WbCloudOcrSDK.getInstance().getModeType() == WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeNormal){
                finish();
            }else{
                startActivity(new Intent(this, TencentOcrEntryActivity.class));
                finish();
            } }else if(v.getId() == R.id.finish_bt){
            finish();
        }
    }

    private void init() {
        result = WbCloudOcrSDK.getInstance().getResultReturn();
        WLogger.d(TAG,"TYPE IS"+result.type);

        // Type 1 fills the personal fields, from name through card number, plus sign, order number
        // and ocr id; office and validDate keep whatever the layout set.
        if (result.type == 1) {

            name.setText(result.name);
            sex.setText(result.sex);
            nation.setText(result.nation);
            birth.setText(result.birth);
            address.setText(result.address);
            idNo.setText(result.cardNum);

            frontSign.setText(result.sign);
            orderNo.setText(result.orderNo);
            ocrId.setText(result.ocrId);

        } else if (result.type == 2) {
            office.setText(result.office);
            validDate.setText(result.validDate);
            frontSign.setText(result.sign);
            orderNo.setText(result.orderNo);
            ocrId.setText(result.ocrId);

        }else if(result.type == 0){

            name.setText(result.name);
            sex.setText(result.sex);
            nation.setText(result.nation);
            birth.setText(result.birth);
            address.setText(result.address);
            idNo.setText(result.cardNum);
            frontSign.setText(result.sign);
            orderNo.setText(result.orderNo);
            ocrId.setText(result.ocrId);
            office.setText(result.office);
            validDate.setText(result.validDate);


            String headSrc = result.frontFullImageSrc;
            String endSrc = result.backFullImageSrc;

            Bitmap bmp1 ,bmp2;
            try{
                // decodeFile returns null when the file can't be decoded, so a view whose image is
                // missing is simply cleared; the back path goes to vidcard_end and the front path
                // to vidcard_front.
                bmp1 = BitmapFactory.decodeFile(endSrc);
                bmp2 = BitmapFactory.decodeFile(headSrc);
                vidcard_end.setImageBitmap(bmp1);
                vidcard_front.setImageBitmap(bmp2);
            } catch (Exception e) {
               e.printStackTrace();
            }

        }

    }
}
