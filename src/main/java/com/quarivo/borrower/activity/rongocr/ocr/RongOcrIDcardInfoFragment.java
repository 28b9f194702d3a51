/*
 * Shows a recognized ID card record, lets the user correct the name, and submits it. Callers must
 * pass in the record and both photo byte arrays through the setters before the view is built,
 * because initViews reads them only once to fill the fields and decode the photos. Commit posts
 * the cleaned name, the record id and the cached user id. The server reply then picks the success
 * or failure fragment through RongOcrEntryActivity. Back goes to
 * RongOcrEntryActivity.replaceOcrIDcardFragment.
 */
package com.quarivo.borrower.activity.rongocr.ocr;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarivo.BaseFragment;
import com.quarivo.R;
import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.network.IOkHttpResult;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.constants.ConstErrors;
import com.quarivo.dialogs.LoadingDialog;
import com.quarivo.dto.BaseHeader;
import com.quarivo.dto.request.OcrIdCardSaveRequest;
import com.quarivo.dto.response.OcrIdCardSaveResponse;
import com.quarivo.dto.response.body.OcrIdCardResponseBody;
import com.quarivo.utils.CommonUtils;

import okhttp3.Response;

public class RongOcrIDcardInfoFragment extends BaseFragment implements View.OnClickListener {

	private LinearLayout vcontent;

	private View vphotocontainer;
	private ImageView viconfront;
	private ImageView viconback;

	private EditText vname;

	private TextView vidcardnumber;
	private TextView vvaliddate;
	private View vcommit;
	
	public void setIconBackString(byte[] iconBackString) {
		this.iconBackString = iconBackString;
	}

	public void setIconFrontString(byte[] iconFrontString) {
		this.iconFrontString = iconFrontString;
	}

	/**
	 * Raw image bytes for each card side. While either one is still null, reading its length
	 * throws inside initViews and the photo row stays hidden.
	 */
	private byte[] iconFrontString = null;
	private byte[] iconBackString = null;
	
	/**
	 * Fills the name, number and valid date fields. Its id goes into the save request, and the id
	 * is null when no record was set.
	 */
	OcrIdCardResponseBody orcIdcardInfo = null;

	public void setOrcIdcardInfo(OcrIdCardResponseBody orcIdcardInfo) {
		this.orcIdcardInfo = orcIdcardInfo;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_rongocr_idcard_info, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initHeader() {
		super.initHeader();
		vtitle.setText("身份认证");

		vbackbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RongOcrEntryActivity.replaceOcrIDcardFragment(getActivity());
			}

		});
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		vcontent = view.findViewById(R.id.vcontent);
		vname = view.findViewById(R.id.vname);
		vidcardnumber = view.findViewById(R.id.vidcardnumber);
		vvaliddate = view.findViewById(R.id.vvaliddate);
		viconback = view.findViewById(R.id.viconback);
		viconfront = view.findViewById(R.id.viconfront);
		vphotocontainer = view.findViewById(R.id.vphotocontainer);
		vcommit = view.findViewById(R.id.vcommit);
		vcommit.setOnClickListener(this);
		if (orcIdcardInfo != null) {
			vname.setText(orcIdcardInfo.name);
			vidcardnumber.setText(orcIdcardInfo.idCardNumber);
			vvaliddate.setText(orcIdcardInfo.validDate);
		}
		boolean hasphoto = false;
		// Hidden before decoding, so a failure on either side never leaves a half-filled photo row
		// visible.
		vphotocontainer.setVisibility(View.GONE);
		// show the photos only if both sides decode
		try {
			// decodeByteArray returns null for bytes it cannot decode and does not throw, so only
			// a null array stops hasphoto from becoming true.
			viconfront.setImageBitmap(BitmapFactory.decodeByteArray(iconFrontString, 0, iconFrontString.length));
			viconback.setImageBitmap(BitmapFactory.decodeByteArray(iconBackString, 0, iconBackString.length));
			hasphoto = true;
		} catch (Throwable e) {
		}
		if (hasphoto) {
			vphotocontainer.setVisibility(View.VISIBLE);
		}
		vname.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Strips every space as it is typed, so "Li Ming" becomes "LiMing" with the cursor
				// at 6. The setText call runs this watcher again, but that second pass finds
				// nothing to remove and ends.
				String s = editable.toString();
				String news = s.replaceAll(" ", "");
				if (news.length() != s.length()) {
					vname.setText(news);
					vname.setSelection(news.length());
				}
			}

		});
	}

	@Override
	public void onClick(View view) {
		if (view == vcommit) {
			doCommit();
		}
	}

	private void doCommit() {
		// Cleaned again here. A name that is empty after trimming and removing spaces shows a
		// toast and sends no request.
		final String name = vname.getText().toString().trim().replaceAll(" ", "");
		if (name.length() == 0) {
			CommonUtils.toast("请填写姓名");
			return;
		}
		OcrIdCardSaveRequest request = new OcrIdCardSaveRequest();
		request.name = name;
		request.id = orcIdcardInfo == null ? null : orcIdcardInfo.id;
		request.userId = CacheManager.me().getUserId();

		BaseHeader baseHeader = CacheManager.me().buildBaseHeader();

		final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
		loadingDialog.show();
		// Both callbacks dismiss the dialog and touch the UI only while the activity exists and is
		// not finishing.
		OKHttpUtils.postOcrIdCardSaveRequest(baseHeader, request, new IOkHttpResult() {
			@Override
			public void onSuccess(@Nullable String body) {
				if (getActivity() != null && !getActivity().isFinishing()) {
					loadingDialog.dismiss();
					// Parses the body into OcrIdCardSaveResponse. The success flag chooses the
					// next fragment, and on failure the server message is both toasted and passed
					// to the failure fragment.
					OcrIdCardSaveResponse response = OKHttpUtils.newGson().fromJson(body, OcrIdCardSaveResponse.class);
					if (response.success) {
						CommonUtils.toast("身份认证成功");
						RongOcrEntryActivity.replaceOcrIDcardSuccessFragment(getActivity());
					} else {
						CommonUtils.toast(response.message);
						RongOcrEntryActivity.replaceOcrIDcardFailureFragment(getActivity(), response.message);
					}
				}
			}

			@Override
			public void onFailure(@Nullable Response response) {
				if (getActivity() != null && !getActivity().isFinishing()) {
					loadingDialog.dismiss();
					CommonUtils.toast(ConstErrors.ENETWORK.getMsg());
				}
			}
		});
	}
}
