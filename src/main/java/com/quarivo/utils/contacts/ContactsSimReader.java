/*
 * Reads the contacts stored on the SIM card from two content-provider URIs and merges them into
 * one list. searchSimMobile queries each URI through getSimContacts, which copies each row's
 * "name" and "number" columns into a UserContactItem. Rows from the first URI come before rows
 * from the second. A failed query is printed and returns only the rows read before the failure, so
 * the caller still gets whatever the other URI returned.
 */
package com.quarivo.utils.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

 public class ContactsSimReader {
		private static final String SCHEME_SIM1 = "content://icc/adn";
		private static final String SCHEME_SIM2 = "content://sim/adn";
		// 获取sim卡联系人通讯录
		public static List<UserContactItem> searchSimMobile(Context mContext) {
			List<UserContactItem> resultSim = new ArrayList<>();
			List<UserContactItem> contactsSim1 = 
			getSimContacts(mContext, SCHEME_SIM1);
			List<UserContactItem> contactsSim2 =
			getSimContacts(mContext, SCHEME_SIM2);
			if (contactsSim1.size() > 0) {
			resultSim.addAll(contactsSim1);
			}
			if (contactsSim2.size() > 0) {
			resultSim.addAll(contactsSim2);
			}
			return resultSim;
		}
		// sim卡通讯录
		private static List<UserContactItem> getSimContacts(Context mContext, String uriStr) {
			List<UserContactItem> result = new ArrayList<UserContactItem>();
			// The URI goes through an Intent and is read back, so uri ends up equal to
			// Uri.parse(uriStr).
			Intent intent = new Intent();
			intent.setData(Uri.parse(uriStr));
			Uri uri = intent.getData();
			Cursor cursor = null;
			try {
				ContentResolver resolver = mContext.getContentResolver();
				// A null projection asks for all columns; a null cursor leaves the list empty.
				cursor = resolver.query(uri, null, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						// 取得联系人名字
						UserContactItem item = new UserContactItem();
						// getColumnIndex gives -1 when the column is absent, and getString(-1)
						// then throws, which ends the loop through the catch below.
						int nameFieldColumnIndex = cursor.getColumnIndex("name"); // Sim卡通讯录联系人姓名的下标
						String name = cursor.getString(nameFieldColumnIndex);
						// 取得电话号码
						String number = cursor.getString(cursor.getColumnIndex("number"));//sim卡电话
						item.setUserName(name);
						item.setMobileNumber(number);
						result.add(item);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closing in finally releases the cursor even when a row throws partway through.
				if (cursor != null) {
					cursor.close();
				}
			}
			return result;
		}
	}
