/*
 * Lists every account on the phone, with a checkmark on the one chosen as the mail source, and
 * lets the user choose one by entering its password. Choice and password are kept in the private
 * "Database" preferences: the account name maps to "1" (chosen) or "0", and the name plus
 * strkeypass maps to the password. Saving from the dialog rewrites all flags so at most one
 * account holds "1". It then rebuilds the list and restarts the service bound to the gmail isopen
 * action so it picks up the change.
 */
package com.welrora.smartwatch;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selnedor.smartwatch.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SmartEmailAccout extends BaseActivity {

	public Account[] accounts;  //当前手机所有账号
	public SharedPreferences sp;  //当前保存的账号 flas为是否选择邮箱
	/**
	 * Suffix appended to an account name to form that account's password key, e.g. name "a" gives
	 * key "apasswrod".
	 */
	public final static String strkeypass = "passwrod";  //当前邮箱的密码关键字
	public String TAG = "SmartEmailAccout";
	public ListView gmailListView; //邮箱列表
	public AccountManager manager;
	ArrayList<HashMap<String, Object>> listItem; // 存放文字、图片信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		sp = getSharedPreferences("Database", MODE_PRIVATE); //读取当前保存的邮箱
		manager = AccountManager.get(this);   //获取当前手机账号
		// Captured once in onCreate; accounts added while the screen is open do not appear until
		// the activity is created again.
		accounts = manager.getAccounts();     //获取当前手机账号
		
		setContentView(R.layout.smarthmainsetall);
		setTitle(R.string.name_set_emailIDtitle);  //设置要显示的标题
		gmailListView = (ListView) findViewById(R.id.gmailaccout);
		
		showBlueList();
		
		
	}
	
	
	//初始化显示
	public void showBlueList(){
		
		listItem = new ArrayList<HashMap<String, Object>>();
		
		// With no accounts the list stays empty and the adapter shows nothing.
		if (accounts.length != 0) {  //手机邮箱不为零
            for (int i=0; i<accounts.length; i++) {  //邮箱数量
            	HashMap<String, Object> map = new HashMap<String, Object>();  
            	// The literal string "null" is the default, marking an account never seen before;
            	// it is not a Java null.
            	String result = sp.getString(accounts[i].name, "null");  //获取当前账号的值
            	String resultpass = sp.getString(accounts[i].name+strkeypass, "null");  //获取当前邮箱关键字密码
            	
            	
            	
            	// First sighting: store "0" so later passes take the else branch, and show the
            	// unselected icon.
            	if (result.equals("null")) {
					
            		 SharedPreferences.Editor editor = sp.edit();   //修改当前账号值
                     editor.putString(accounts[i].name, "0");   //默认不选择
                     editor.commit();
                     
                     map.put("gmailItemImage", R.drawable.checkgmailno);//添加图像资源
                     map.put("gamilname", accounts[i].name);      //获取的邮箱名字
               	     map.put("gmailconect", getString(R.string.gmail_please_select_account));
                     
				}else if (result.equals("1")) {
					
					// Only the value "1" shows the selected icon; "0" or any other value falls
					// through to the unselected row.
					map.put("gmailItemImage", R.drawable.checkgmailok);//添加图像资源
				    map.put("gamilname", accounts[i].name);          //获取的邮箱名字
			        map.put("gmailconect", getString(R.string.gmail_selected_account));  //该邮箱已经选中
					
				}else {
					
					map.put("gmailItemImage", R.drawable.checkgmailno);//添加图像资源
               	    map.put("gamilname", accounts[i].name);
               	    map.put("gmailconect", getString(R.string.gmail_please_select_account));
               	    
				}
            	
            	//读取密码设置空
            	if (resultpass.equals("null")) {
            		// Seeds an empty password once per account; a password that is already stored
            		// is never overwritten here.
            		SharedPreferences.Editor editor = sp.edit();   //修改当前账号值
                    editor.putString(accounts[i].name+strkeypass, "");   //密码默认为""
                    editor.commit();
				}
            	listItem.add(map);// 添加列表项
            }
		}
		
		// 生成适配器，数组===》ListItem
        SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,// ListItem的数据源
                R.layout.gmaillist,// ListItem的XML实现
                // 动态数组与ListItem对应的子项         
                new String[] { "gmailItemImage", "gamilname", "gmailconect" },
                // ListItem的XML文件里面对应的ID
                new int[] { R.id.gmailItemImage, R.id.gamilname, R.id.gmailconect });
        // 添加并且显示
        gmailListView.setAdapter(listItemAdapter);
        // 添加点击事件
        gmailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Log.e(TAG, "点击第" +((TextView)view.findViewById(R.id.gamilname)).getText().toString()+ "个项目");
                // The account name is read back from the row's text view rather than by position,
                // and becomes the key for both preferences the dialog edits.
                showDial(((TextView)view.findViewById(R.id.gamilname)).getText().toString());
                
               
            }
        });
		
		
	}
	
	//显示输入密码对话框
	public void showDial(final String strname){
		final EditText PassEditText = new EditText(this);
		// Prefills the field with the saved password; the default "" covers accounts that were
		// never seeded.
		String resultpass = sp.getString(strname+strkeypass, "");  //获取当前邮箱关键字密码
        PassEditText.setText(resultpass);
		@SuppressWarnings("unused")
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.gmail_please_input_password).setIcon(
		                   android.R.drawable.ic_dialog_info).setView(
		                        PassEditText).setPositiveButton(R.string.preference_msg_ok, new DialogInterface.OnClickListener() {
		                
		                            @Override
		                            public void onClick(DialogInterface dialog, int which) {
		                            	SharedPreferences.Editor editor = sp.edit();
		                                editor.putString(strname+strkeypass, PassEditText.getText().toString());
		                                //输入密码提示框选择邮箱
		                                for (int i=0; i<accounts.length; i++) {  //邮箱数量
		                                 // Marks the confirmed account "1" and every other one "0"
		                                 // in the same editor, so one commit leaves exactly one
		                                 // selected account.
		                                 if (accounts[i].name.equals(strname)) { 
		                                  editor.putString(accounts[i].name, "1");
		                                 }else {
		                                  editor.putString(accounts[i].name, "0");
		                                 }
		                                }
		                                // Committed before showBlueList so the rebuilt list reads
		                                // the new flags.
		                                editor.commit();
		                                //初始化显示
		                                showBlueList();
		                                
		                                /**
		                                 * 发出通知服务告诉邮箱被改变了
		                                 */
		                                Intent tempIntent = new Intent("android.intent.action.gmail.isopen");
			            				// Stopping and then starting the service with the same
			            				// action makes it restart with the new selection;
			            				// setPackage limits the intent to this app's own package.
			            				stopService(tempIntent.setPackage(getPackageName()));
			            			    tempIntent = new Intent("android.intent.action.gmail.isopen");
			            	            startService(tempIntent.setPackage(getPackageName()));
		                                
		                            }
		                        }).show();
	}
	

}
