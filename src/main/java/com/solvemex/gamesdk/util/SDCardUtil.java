/*
 * Keeps per-user records in one encrypted file on external storage. The constructor finds the
 * storage directory, creates the directory and file if they are missing, then reads and decrypts
 * the whole file once into userData. Later lookups and saves work on that cached plaintext.
 * Records are joined by "@@", and each record is a user name, "//", then that user's JSON text. If
 * anything fails during setup, AESDecryptError is set; after that, reads return null or an empty
 * list and saves do nothing.
 */
package com.solvemex.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvemex.gamesdk.manager.UserManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;

public class SDCardUtil {
	String sdCardPath;
	File file;
	String userData="";//存放在SD卡中的data数据,避免多次读取SD卡，也为读取和更新方便。
	boolean AESDecryptError;//SD卡数据的AES解密异常，存在则关闭SD卡登录功能
	/*
	 * 程序启动的时候判断有没有SD卡，如果有就在SD卡中创建目录和文件
	 */
	public SDCardUtil(){
		FileInputStream fis=null;
		try {
			// Starts as a placeholder File so the field is never null, even when no storage path
			// is found.
			file=new File("");
			sdCardPath = FileUtils.getSDCardPath();
			if(sdCardPath!=null){
				sdCardPath=sdCardPath+File.separator+Constants.SDPath;
				file=new File(sdCardPath);
				if(!file.exists()){
					file.mkdirs();
				}
				// The file name is the MD5 hex of a fixed string. saveDataBySDCard derives the
				// same name, so the two must stay identical.
				file= new File(sdCardPath, DigestUtils.md5Hex("examplecompany"));
				if(!file.exists()){
					file.createNewFile();
				}

				fis=new FileInputStream(file);
				userData=WebUtil.read(fis);//如果userData为空代表，文件里面没有数据。
				// Only non-empty content is decrypted; a new or empty file leaves userData as "".
				if(userData!=null&&!userData.equals(""))
					userData=SecretUtil.decrypt("YOUR_AES_KEY_16B", userData);
			}else{
				sdCardPath="";
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception in the setup block sets this flag, not only a decryption failure, and
			// that disables every later read and save.
			AESDecryptError = true;
		}finally{
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/*
	 * 查询并返回当前用户的json数据
	 */
	public String getJsonByName(String userName){
		// Returns null without reading when the file is gone or setup failed.
		if(!file.exists() || AESDecryptError)
			return null;

		FileInputStream fis = null;
		try {
			// Reloads from disk only when the cache is empty, for example when the file held
			// nothing at startup.
			if(userData==null||"".equals(userData)){//如果userData为空代表，文件里面没有数据。
				fis = new FileInputStream(file);
				userData=WebUtil.read(fis);
				if(!userData.equals(""))
					userData=SecretUtil.decrypt("YOUR_AES_KEY_16B", userData);
			}
			// A leading "@@" yields an empty first element. For example, "@@a//{x}@@b//{y}" splits
			// into "", "a//{x}" and "b//{y}".
			String[] userAttributes=userData.split("@@");
			if(userAttributes.length==0)
				return null;
			for(String userAttribute:userAttributes){
				if(userAttribute.contains(userName)&&!userAttribute.equals("")){
					String[] userAttr=userAttribute.split("//");
					if(userName.equals(userAttr[0])){
						// Returns the JSON part of the matching record.
						return userAttr[1];
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	/*
	 * 保存指定用户的信息
	 */
	public void saveDataBySDCard(JSONObject json, String username) {
		if(AESDecryptError) return;
		try {
			// This local File shadows the field, so the directory and file are re-derived from
			// sdCardPath on each save.
			File file=new File(sdCardPath);
			if(!file.exists()){
				file.mkdirs();
			}
			file= new File(sdCardPath,DigestUtils.md5Hex("examplecompany"));
			if(!file.exists()){
				file.createNewFile();
			}
			if(file.exists()){
				updataUserByName(username, file, json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*
	 * 查询到指定的用户后,更新这个用户信息
	 */
	private  void updataUserByName(String name,File file,JSONObject attributes){
		FileOutputStream fos=null;
		FileInputStream fis=null;
		try {
			if(userData==null||"".equals(userData)){//如果userData为空代表，文件里面没有数据。
				fis=new FileInputStream(file);
				userData=WebUtil.read(fis);
				if(!userData.equals(""))
					userData=SecretUtil.decrypt("YOUR_AES_KEY_16B", userData);
			}
			// Opening the output stream truncates the file, so the existing content must already
			// be in userData before this line.
			fos=new FileOutputStream(file);
			String[] userAttributes=userData.split("@@");
			String[] str=userAttributes;//最近一次拆分的结果,用于判断是否需要追加
			StringBuffer buffer=new StringBuffer();
			boolean flag = false;
			boolean have=false;//代表在没有这条信息,就添加一条信息上去
			for(String userAttribute : userAttributes){
				// A record whose name matches exactly is rewritten in place with the new JSON.
				if(userAttribute.startsWith(name)){
					str=userAttribute.split("//");
					if(name.equals(str[0])){
						have=true;
						buffer.append("@@");
						buffer.append(name).append("//");
						buffer.append(attributes.toString());
					}
				}
				// Every other non-empty record is copied unchanged, each preceded by "@@".
				if(!name.equals(userAttribute.split("//")[0])&&!userAttribute.equals("")){
					buffer.append("@@");
					buffer.append(userAttribute);
				}
				// flag keeps only the value from the last pass. For an empty cache, "".split gives
				// [""], so str has length 1, flag becomes true and "@@name//json" is appended.
				flag = str.length==1||!have;
			}
			if(flag){
				buffer.append("@@");
				buffer.append(name).append("//");
				buffer.append(attributes);
			}
			String encryptingCode=SecretUtil.encrypt("YOUR_AES_KEY_16B", buffer.toString());
			fos.write(encryptingCode.getBytes());
			// The cache keeps plaintext, so later lookups skip decryption.
			userData=buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/*
	 * 得到SD卡中保存的所有用户名
	 */
	public ArrayList<String>getAllName(Context context){
		ArrayList<String> AllName=new ArrayList<String>();
		if(AESDecryptError)
			return AllName;
		// Without a usable card, names come from UserManager instead of the file.
		if(FileUtils.checkSDCard()){
			if(!file.exists())
				return AllName;
			if(userData!=null&&!"".equals(userData)){
				String[] userAttributes=userData.split("@@");
				// A single element means the data has no "@@" separator, so UserManager's saved
				// names are used instead.
				if(userAttributes.length==1){
					UserManager userManager = new UserManager(context,null);
					return userManager.getSavaUserNames();
				}
				for(String userAttribute : userAttributes){
					if(userAttribute.equals(""))
						continue;
					String[] str=userAttribute.split("//");
					// Blank names are skipped.
					if(!str[0].trim().equals("")){
						AllName.add(str[0]);
					}
				}
			}
		}else{
			UserManager userManager = new UserManager(context,null);
			AllName = userManager.getSavaUserNames();
		}
		return AllName;
	}
    /*
     * 当SD卡中有多个操作系统保存的用户名，取第一个用户名作为当前用户名
     */
	public String getFristNameBySDCard(ArrayList<String> allName,Context context){
		// Returns the first name in the list, or null when the list is empty.
		if(allName.size()!=0){
			SharedPreferences save_user=context.getSharedPreferences("user",Context.MODE_PRIVATE);
			SharedPreferences.Editor edtor=save_user.edit();
			edtor.commit();
			return allName.get(0);
		}
		return null;
	}
}
