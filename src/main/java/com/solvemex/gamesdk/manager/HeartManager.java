/*
 * Sends heartbeat reports for the logged-in user to the server: a "login" report when started,
 * "alive" reports on a timer whose period in seconds comes from the "heartbeat_frequency"
 * preference in "cof", and a "logout" report when stopped. Each report is built and sent by
 * sendMessage on a new background thread, so callers return before anything goes out. Alive and
 * logout reports are sent only when server, role name and role id are all non-empty. After such a
 * report, the same thread resubmits orders stored in DBManager3, then forwards the stored network
 * error records and deletes them. getClockTime is a static reader of the "clockData" preference,
 * used by OtopGameReceiver.
 */
package com.solvemex.gamesdk.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

import com.solvemex.gamesdk.DepositsActivity;
import com.solvemex.gamesdk.UserDeclare;
import com.solvemex.gamesdk.db.DBManager_NetworkError;
import com.solvemex.gamesdk.entity.NetworkError;
import com.solvemex.gamesdk.entity.Note;
import com.solvemex.gamesdk.entity.Notices;
import com.solvemex.gamesdk.entity.Order;
import com.solvemex.gamesdk.entity.OrderLose;
import com.solvemex.gamesdk.entity.User;
import com.solvemex.gamesdk.util.Print;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

// 心跳管理类
// 定时向服务器发送心跳数据，同时补发网络故障时未提交的订单和错误记录
public class HeartManager
{
	/**
	 * Each startHeartbeat call creates a new timer. The field stays null until the first start,
	 * which is why stopHeartbeat checks it.
	 */
	private Timer timer; // 计时器

	// 生成单例对象
	private static HeartManager heartManager;

	/**
	 * Holds the Context from the first getHeartManager call only. Both the timer task and
	 * getPixels use it.
	 */
	private Context context;

	private HeartManager(Context context)
	{
		this.context = context;
	}

	// 拿到该类的对象
	public static HeartManager getHeartManager(Context context)
	{
		// Only the first call creates the instance, so contexts passed to later calls are ignored.
		if (heartManager == null)
		{
			heartManager = new HeartManager(context);
		}
		return heartManager;
	}

	// 新建一个计时器对象并启动
	// 每隔period秒发送一次心跳数据
	public void startHeartbeat()
	{
		// 发送心跳包
		sendMessage("login", context);

		// The argument true makes the timer thread a daemon, so it does not keep the process alive
		// by itself.
		timer = new Timer(true);
		TimerTask task = new TimerTask()
		{
			@Override
			public void run()
			{
				Print.out("执行了一次计时任务");

				// 向服务器发送心跳包
				sendMessage("alive", context);
			}
		};

		SharedPreferences sp = context.getSharedPreferences("cof", Context.MODE_PRIVATE);

		// The value is stored as a string and read as seconds. The default "300" means a report
		// every 300 seconds. A non-numeric value makes Long.valueOf throw NumberFormatException.
		long period = Long.valueOf(sp.getString("heartbeat_frequency", "300"));

		Print.out("period: " + period);

		// 执行心跳检测
		if (period > 0)
		{
			// The first alive report comes one period after start and then repeats every period.
			// For example, "60" gives 60000 ms for both. A period of zero or less schedules
			// nothing, but the login report above has already been sent.
			timer.schedule(task, period * 1000, period * 1000);
		}
	}

	// 停止心跳
	public void stopHeartbeat(Context context)
	{
		// 发送登出包
		sendMessage("logout", context);

		// This guards against a stop with no earlier start. The logout report was already handed
		// to its own thread above, so cancelling the timer does not stop it.
		if (timer != null)
		{
			Print.out("心跳计时结束");
			timer.cancel();
		}
	}

	/** 拿到需要发送的数据信息 */
	// 另开子线程，执行发送心跳的动作
	@SuppressLint("SimpleDateFormat")
	public void sendMessage(final String state, final Context context)
	{
		// When no user is logged in, nothing is sent and no thread is started.
		if (!UserDeclare.isLogin(context))
		{
			return;
		}
		// Network work runs off the caller's thread, so this method returns before anything is
		// sent. The user is read here, before a caller such as exit clears it.
		final User current = UserDeclare.getUser(context);
		new Thread(new Runnable()
		{
			public void run()
			{
				String serverId = current.getServerid();

				String role = current.getRolename();
				String roleId = current.getRoleid();

				Print.out("心跳取得的服务器和角色：" + serverId + " " + roleId + " " + role);

				// The login report skips the non-empty check that alive and logout reports need,
				// so it is sent even before a server or role is set.
				if (state.equals("login"))
				{
					Note note = new Note();
					note.setAccesstoken(current.getAccesstoken());
					note.setPhonebrand(android.os.Build.MODEL);
					note.setResolution(getPixels());
					note.setRole(role);
					note.setRoleid(roleId);
					note.setServer(serverId);

					note.setState(state);

					// 当前登陆的用户名，取自Preference
					UserManager um = new UserManager(context, null);
					// For the username, a stored user matching the current name is preferred. If
					// no stored user matches, the raw current name is sent instead.
					String userName = UserManager.getCurrentName(context);
					User user = um.getUser(context, userName);
					if (user != null)
					{
						note.setUsername(user.getUsername());
						Print.out("user.getUsername(): " + user.getUsername());
					}
					else
					{
						note.setUsername(userName);
					}

					note.setVersion(Build.VERSION.RELEASE);

					// 发送心跳数据到网络
					Print.out("发送心跳" + state + " note：\n" + note.toString());

					um.heartbeatReporting(note);

				}
				else // alive 或者 logout
				{
					// 服务器、角色名和角色ID都非空时才发送
					if (serverId != null && !serverId.equals("") //
							&& role != null && !role.equals("") //
							&& roleId != null && !roleId.equals(""))
					{
						// 发送注销和心跳数据给网络
						Note note = new Note();
						// The fields are the same as in the login report. Reaching here requires
						// server, role name and role id to all be set, so a user with no role
						// never sends alive or logout reports.
						note.setAccesstoken(current.getAccesstoken());
						note.setPhonebrand(android.os.Build.MODEL);
						note.setResolution(getPixels());
						note.setRole(role);
						note.setRoleid(roleId);
						note.setServer(serverId);

						note.setState(state);

						// 当前登陆的用户名，取自Preference
						UserManager um = new UserManager(context, null);

						String userName = UserManager.getCurrentName(context);
						User user = um.getUser(context, userName);
						if (user != null)
						{
							note.setUsername(user.getUsername());
							Print.out("user.getUsername(): " + user.getUsername());
						}
						else
						{
							note.setUsername(userName);
						}

						note.setVersion(Build.VERSION.RELEASE);

						// 发送心跳数据到网络
						Print.out("发送心跳" + state + " note：\n" + note.toString());

						um.heartbeatReporting(note);

						// --------------------------------------------------------------------------
						// 重新提交因为网络故障而没有来得及提交的订单
						DBManager3 db = new DBManager3(context); // 订单库
						// All pending orders are loaded and the database is closed before any
						// resubmission. This block runs on every alive and logout report, so
						// whatever remains stored is retried each time.
						ArrayList<OrderLose> orderLoses = db.queryOrders();
						db.closeDB();
						if (orderLoses != null && orderLoses.size() > 0)
						{
							for (int i = 0; i < orderLoses.size(); i++)
							{
								OrderLose orderLose = orderLoses.get(i);
								Order order = OrderLose.parseOrder(orderLose.order, context);

								// Each resubmitted order is passed together with its stored row
								// id.
								DepositsActivity.submitOrder(context, order, orderLose.id, null);
							}
						}

						// --------------------------------------------------------------------------
						// 提交记录下来的网络故障信息

						DBManager_NetworkError db_error = null;

						try
						{
							// 一次全部发送出去，发送完成之后清空表
							db_error = new DBManager_NetworkError(context);
							// Every stored record is sent, each through a new UserManager.
							ArrayList<NetworkError> networkErrors = db_error.queryNetworkErrors();

							if (networkErrors != null && networkErrors.size() > 0)
							{
								for (int i = 0, len = networkErrors.size(); i < len; i++)
								{
									NetworkError networkError = networkErrors.get(i);

									UserManager um1 = new UserManager(context, null);
									// The deleteAll below runs only if this loop finishes without
									// throwing. If an exception is thrown, the records stay in the
									// table for the next report.
									um1.networkerror(networkError);
								}
							}

							// 删除数据库中所有的记录
							db_error.deleteAll();

							db_error.closeDB();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						finally
						{
							// This close covers the case where the constructor, the query or a
							// send throws before the close inside try.
							if (db_error != null)
							{
								db_error.closeDB();
							}
						}
					}
				}
			}
		}).start();

	}

	/** 拿到当前手机的分辨率 */
	private String getPixels()
	{
		// The result has the form "width*height" in pixels, for example "1080*1920". If no
		// DisplayMetrics are returned, the result is null.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (null != dm)
		{
			StringBuffer sb = new StringBuffer();
			sb.append(dm.widthPixels);
			sb.append("*");
			sb.append(dm.heightPixels);
			return sb.toString();
		}
		return null;
	}

	/** 读取保存的唤醒时间 */
	public static HashMap<String, Object> getClockTime(Context context) throws Exception
	{
		SharedPreferences sp = context.getSharedPreferences("cof", Context.MODE_PRIVATE);
		String clockData = sp.getString("clockData", "");
		// An empty or blank preference means no wake time is set, and the method returns null.
		if (clockData.trim().equals(""))
		{
			return null;
		}
		// The preference holds JSON with "time" as "H:M". For example, {"time":"8:30"} gives hour
		// 8 and monute 30. If "time" is missing or has no colon, parsing fails, and the exception
		// is passed to the caller.
		JSONObject data = new JSONObject(clockData);

		Notices no = new Notices();

		no.time = data.optString("time");
		String[] splits = no.time.split(":");
		no.hour = Integer.valueOf(splits[0]);
		no.monute = Integer.valueOf(splits[1]);
		HashMap<String, Object> hs = new HashMap<String, Object>();
		// OtopGameReceiver reads the result under the single key "notices".
		hs.put("notices", no);
		return hs;
	}

}
