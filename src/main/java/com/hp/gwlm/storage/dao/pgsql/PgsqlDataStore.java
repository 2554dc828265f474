package com.hp.gwlm.storage.dao.pgsql;

import com.hp.gwlm.common.PropertyException;
import com.hp.gwlm.storage.dao.DAODataStore;
import com.hp.gwlm.storage.dao.DAOException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;

public class PgsqlDataStore implements DAODataStore {
	private Connection                conn = null;
	
	/**
	 * The digits 1, 2 and 3 in these templates are placeholders filled with replaceFirst, so the
	 * first occurrence of each digit must be its placeholder.
	 */
	private static final String       SQL_EXIST_DB   = 
		"SELECT * from pg_database WHERE datname = ?;           ";
	private static final String       SQL_EXIST_USER   = 
		"SELECT * from pg_user WHERE usename = ?;               ";
	private static final String       SQL_CREATE_USER  = 
		"CREATE USER 1 WITH PASSWORD '2';                       ";
	private static final String       SQL_CREATE_DB    = 
		"CREATE DATABASE 1 WITH OWNER = 2 TEMPLATE = 3;         ";
	private static final String       SQL_DROP_USER    = 
		"DROP USER 1;                                           ";
	private static final String       SQL_DROP_DB      = 
		"DROP DATABASE 1;                                       ";
	private static final String       SQL_TABLE_COUNT = 
		"SELECT count(*) FROM pg_tables WHERE tableowner = ?;\t";

	public PgsqlDataStore(Connection conn) {
		this.conn = conn;
	}

	/* (non-Javadoc)
	 * @see com.hp.gwlm.storage.dao.DAODataStore#create(java.lang.String, java.lang.String, java.lang.String)
	 */
    public void create(
		String userName, 
		String password,
		String databaseName)
        throws DAOException {

		// Safe to repeat, because steps already done are skipped and an existing user keeps its
		// old password. If the database step fails, the user created just before it stays in
		// place.
		try {
			// create user in DB if not already present
			if (!existsUser(userName)) {
				createUser(userName, password);
			}
		
			// create database in DB if not already present
			if (!existsDatabase(databaseName)) {
				createDatabase(databaseName, userName);
			}
		}
		catch (Exception e) {
			throw new DAOException(e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see com.hp.gwlm.storage.dao.DAODataStore#destroy(java.lang.String, java.lang.String)
	 */
    public void destroy(
		String userName, 
		String databaseName)
        throws DAOException {

		// The database is dropped before the user because the user owns it, and PostgreSQL will
		// not drop a role that still owns a database.
		try {
			// delete database in DB if present
			if (existsDatabase(databaseName)) {
				destroyDatabase(databaseName);
			}
		
			// delete user in DB if present
			if (existsUser(userName)) {
				destroyUser(userName);
			}
		}
		catch (Exception e) {
			throw new DAOException(e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see com.hp.gwlm.storage.dao.DAODataStore#clear(java.lang.String, java.lang.String, java.lang.String)
	 */
    public void clear(
		String userName, 
		String password,
		String databaseName)
        throws DAOException {

		// Recreates the database empty but keeps an existing user, so the password is applied only
		// when the user is first created here.
		try {
			// delete database in DB if present
			if (existsDatabase(databaseName)) {
				destroyDatabase(databaseName);
			}
		
			// create user in DB if not already present
			if (!existsUser(userName)) {
				createUser(userName, password);
			}
		
			// create database in DB if not already present
			if (!existsDatabase(databaseName)) {
				createDatabase(databaseName, userName);
			}
		}
		catch (Exception e) {
			throw new DAOException(e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see com.hp.gwlm.storage.dao.DAODataStore#exists(java.lang.String)
	 */
	public boolean exists(String databaseName) {
		return existsDatabase(databaseName);		
	}

	/* (non-Javadoc)
	 * @see com.hp.gwlm.storage.dao.DAODataStore#close()
	 */
	public void close() throws DAOException {
		try {
			conn.close();
		}
		catch (SQLException e) {
			throw new DAOException(e.getMessage());
		}
	}

	/**
	 * Any error reads as "no such user", so create and clear go on to attempt the create.
	 */
	private boolean existsUser(String userName) {

		// check for the DB user
		try {
 			PreparedStatement ps = 
				conn.prepareStatement(SQL_EXIST_USER);

 			ps.setString(1, userName);
			ResultSet rs = ps.executeQuery();
 			return rs.next();
		}
		catch (Exception e) {
			return false;
		}
	}
	
	private boolean existsDatabase(String databaseName) {

		// check for the DB database
		try {
 			PreparedStatement ps = 
				conn.prepareStatement(SQL_EXIST_DB);

 			ps.setString(1, databaseName);
			ResultSet rs = ps.executeQuery();
 			return rs.next();
		}
		catch (Exception e) {
			return false;
		}
	}

	private void createUser(String userName, String password)
		throws java.sql.SQLException, PropertyException {

		// quoteReplacement keeps $ and \ in names and passwords literal, since replaceFirst would
		// otherwise read them as group references.
		Statement st;
		// placeholders are filled from last to first so substituted
		// values are never scanned for the remaining placeholders
		String sql = new String(SQL_CREATE_USER).
			replaceFirst("2", Matcher.quoteReplacement(password.replace("'", "''"))).
			replaceFirst("1", Matcher.quoteReplacement(quoteIdent(userName)));

		st = conn.createStatement();
		st.executeUpdate(sql);
		st.close();
	}

	private void createDatabase(String databaseName, String owner) 
		throws java.sql.SQLException, PropertyException {
	 	
		Statement st;
		// placeholders are filled from last to first so substituted
		// values are never scanned for the remaining placeholders
        String sql = new String(SQL_CREATE_DB).
			replaceFirst("3", "template0").
			replaceFirst("2", Matcher.quoteReplacement(quoteIdent(owner))).
			replaceFirst("1", Matcher.quoteReplacement(quoteIdent(databaseName)));

		st = conn.createStatement();
		st.executeUpdate(sql);
		st.close();
	}

	/**
	 * Quoted identifiers keep their case, and doubled quotes escape embedded ones. For example,
	 * my"db becomes "my""db", so the created name matches the raw name given to the pg_database
	 * and pg_user lookups.
	 */
	private static String quoteIdent(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	private void destroyUser(String userName) 
		throws java.sql.SQLException, PropertyException {
		Statement st;

		// destroy the user
		String sql = new String(SQL_DROP_USER).
			replaceFirst("1", Matcher.quoteReplacement(quoteIdent(userName)));

		st = conn.createStatement();
		st.executeUpdate(sql);
		st.close();
	}
	
	private void destroyDatabase(String databaseName) 
		throws java.sql.SQLException, PropertyException {
		Statement st;

		// destroy the database
		String sql = new String(SQL_DROP_DB).
			replaceFirst("1", Matcher.quoteReplacement(quoteIdent(databaseName)));

		st = conn.createStatement();
		st.executeUpdate(sql);
		st.close();
	}

	/* (non-Javadoc)
	 * @see com.hp.gwlm.storage.dao.DAODataStore#getTableCount(java.lang.String)
	 */
	public long getTableCount(String owner) {
		// -1 marks a failed query, while zero is a valid count.
		long count = -1;
		
		try {
			PreparedStatement ps = 
				conn.prepareStatement(SQL_TABLE_COUNT);
			ps.setString(1, owner);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				count = rs.getLong(1);
			}
			ps.close();
			
			return count;
		}
		catch (Exception e) {
			// on any exception, return invalid count of -1
			return -1;
		}
	}

}
