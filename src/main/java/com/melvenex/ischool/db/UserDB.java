/*
 * Keeps the logged-in user and its related rows (groups, teacher classes, students with their
 * teachers and groups, and class teachers) in greenDAO tables, with one DAO per table taken from
 * the DaoSession on the first getInstance. addUser replaces the whole set, and getLoginUser
 * reloads the user into a cached field. getLoginStudent reads from that cache, so getLoginUser
 * must run before it. clean and cleanUser drop the singleton, so the DAOs are fetched again on the
 * next call.
 */
package com.melvenex.ischool.db;

import android.content.Context;

import com.melvenex.ischool.application.ISchoolApplication;
import com.melvenex.ischool.beans.ClassTeachers;
import com.melvenex.ischool.beans.ClassTeachersDao;
import com.melvenex.ischool.beans.DaoSession;
import com.melvenex.ischool.beans.Groups;
import com.melvenex.ischool.beans.GroupsDao;
import com.melvenex.ischool.beans.StuGroups;
import com.melvenex.ischool.beans.StuGroupsDao;
import com.melvenex.ischool.beans.Student;
import com.melvenex.ischool.beans.StudentDao;
import com.melvenex.ischool.beans.TeacherAll;
import com.melvenex.ischool.beans.TeacherAllDao;
import com.melvenex.ischool.beans.TeacherClass;
import com.melvenex.ischool.beans.TeacherClassDao;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.beans.UserDao;
import com.melvenex.ischool.utils.PreferencesUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 *
 * 保存用户信息到数据库
 *
 *  user: 用户信息表
 *
 */
public class UserDB {
	
	private static UserDB instance;
	/**
	 * Cached login user. Only updateCurrentUser fills it, and it is lost whenever the instance is
	 * dropped.
	 */
	private User user;
	private UserDao userDao;
	private GroupsDao groupsDao;
	private StudentDao studentDao;
	private StuGroupsDao stuGroupsDao;
	private TeacherAllDao teacherAllDao;
	private TeacherClassDao teacherClassDao;
	private ClassTeachersDao classTeachersDao;
	private static Context mContext;

	private UserDB() {
	}

	public static UserDB getInstance(Context context) {
		if (instance == null) {
			instance = new UserDB();
            if (mContext == null) {
                mContext = context.getApplicationContext();
            }
			DaoSession daoSession = ISchoolApplication.getDaoSession(mContext);
			instance.userDao = daoSession.getUserDao();
			instance.groupsDao = daoSession.getGroupsDao();
			instance.studentDao = daoSession.getStudentDao();
			instance.teacherAllDao = daoSession.getTeacherAllDao();
			instance.teacherClassDao = daoSession.getTeacherClassDao();
			instance.classTeachersDao = daoSession.getClassTeachersDao();
			instance.stuGroupsDao = daoSession.getStuGroupsDao();
		}
		return instance;
	}

    public static void clean() {
        instance = null;
    }

	public void deleteAll() {
		userDao.deleteAll();
		groupsDao.deleteAll();
		studentDao.deleteAll();
		teacherAllDao.deleteAll();
		teacherClassDao.deleteAll();
		classTeachersDao.deleteAll();
		stuGroupsDao.deleteAll();
	}

	public void addUser(User user) {
		// Every table is cleared first so that only one user and its data are ever stored;
		// updateCurrentUser relies on this because it accepts exactly one row.
		userDao.deleteAll();
		groupsDao.deleteAll();
		studentDao.deleteAll();
		teacherAllDao.deleteAll();
		teacherClassDao.deleteAll();
		classTeachersDao.deleteAll();
		stuGroupsDao.deleteAll();

		// The user is inserted before its children, and each child gets its parent set before its
		// own insert so the relation is saved with it.
		userDao.insert(user);
		List<Groups> group = user.getGroups();
		int size = group.size();
		for (int i = 0; i < size; i++) {
			group.get(i).setUser(user);
			groupsDao.insert(group.get(i));
		}
		
		List<TeacherClass> tc = user.getTeacherclass();
		size = tc.size();
		for (int i = 0; i < size; i++) {
			tc.get(i).setUser(user);
			teacherClassDao.insert(tc.get(i));
		}
		
		List<Student> students = user.getStudent();
		size = students.size();
		for (int i = 0; i < size; i++) {
			students.get(i).setUser(user);
			studentDao.insert(students.get(i));
			// Each student is inserted before its teachers and groups, which are then pointed back
			// at that student.
			List<TeacherAll> teachers = students.get(i).getTeacherall();
			int teacherCount = teachers.size();
			for (int j = 0; j < teacherCount; j++) {
				teachers.get(j).setStudent(students.get(i));
				teacherAllDao.insert(teachers.get(j));
			}
			
			List<StuGroups> groups = students.get(i).getGroups();
			int groupCount = groups.size();
			for (int k = 0; k < groupCount; k++) {
				groups.get(k).setStudent(students.get(i));
				stuGroupsDao.insert(groups.get(k));
			}
		}
		
		List<ClassTeachers> ct = user.getClassteachers();
		size = ct.size();
		for (int i = 0; i < size; i++) {
			ct.get(i).setUser(user);
			classTeachersDao.insert(ct.get(i));
		}
	}

	public User getLoginUser() {
		updateCurrentUser();
		return user;
	}
	
	/**
	 * Reads the cached user, so getLoginUser must already have loaded it. With exactly one
	 * student, that student is returned. Otherwise the STUDENT_ID preference selects by id, and a
	 * stored 0 or no match gives null. Zero students also ends in null.
	 */
	public Student getLoginStudent() {
		List<Student> stus = user.getStudent();
		int size = stus.size();
		if (size == 1) {
			return stus.get(0);
		} else {
			long id = PreferencesUtil.getInstance(mContext).getLongByKey(PreferencesUtil.STUDENT_ID);
			if (id != 0) {
				for (int i = 0; i < size; i++) {
					if (stus.get(i).getStudentid().longValue() == id) {
						return stus.get(i);
					}
				}
				return null;
			}
		}
		return null;
	}

	/**
	 * Clears the cached user and the singleton but leaves the stored tables untouched.
	 */
	public void cleanUser() {
		user = null;
        instance = null;
	}

	private void updateCurrentUser() {
		QueryBuilder<User> qb = userDao.queryBuilder();
		List<User> list = qb.list();
		// Zero or several rows leave the previously cached user in place, which may still be null.
		if (list.size() == 1) {
			user = list.get(0);
		}
	}
}
