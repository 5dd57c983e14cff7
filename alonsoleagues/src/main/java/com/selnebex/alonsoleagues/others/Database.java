/*
 * Gives the plugin three storage back ends behind the Data interface and creates the players'
 * table on each one. SQLite and MySQL share SingleConnection, which keeps one connection and opens
 * a new one on demand. HikariCP hands out pooled connections instead, so a caller that takes one
 * must close it; createTable shows the pattern by closing only for HikariCP. Each constructor
 * calls createTable after setting its own fields, because createTable opens a connection through
 * the object being built.
 */
package com.selnebex.alonsoleagues.others;

import com.selnebex.alonsoleagues.AlonsoLeagues;
import com.selnebex.alonsoleagues.utils.LocalUtils;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.sqlite.Collation;

/**
 * Where player data lives: a SQLite file in the data folder, one MySQL connection, or a HikariCP
 * pool. Each kind creates the table when it is missing.
 */
public class Database {

    /**
     * Table name used by CREATE_TABLE and returned by every getTable.
     */
    private static final String TABLE = "alonsoleagues";
    // Inserts give only playername and uuid, so every other column needs a default.
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE+" (uuid VARCHAR(36) NOT NULL PRIMARY KEY, "
            + "playername VARCHAR(16) NOT NULL, points INT NOT NULL DEFAULT 0, pending_points INT NOT NULL DEFAULT 0, last_league VARCHAR(64))";

    /**
     * Storage contract shared by the back ends. The implementing classes are inner, non-static
     * classes, so each instance needs an enclosing Database.
     */
    public interface Data {
        /**
         * @param log whether opening a new connection is logged
         */
        Connection getConnection(boolean log) throws SQLException;
        String getTable();
        void closeConnection(boolean log);
    }

    /**
     * options is appended after the closing parenthesis, so it must begin with a space: " DEFAULT
     * CHARSET=utf8" for MySQL and "" for SQLite. Any SQLException, including one from a pool that
     * never started, is only logged.
     */
    private static void createTable(Data data, String options) {
        try {
            Connection connection = data.getConnection(true);
            try(Statement statement = connection.createStatement()) {
                statement.execute(CREATE_TABLE+options);
            } finally {
                // Only a pooled connection is closed here; a SingleConnection's connection stays
                // open for later calls.
                if(data instanceof HikariCP) connection.close();
            }
        } catch(SQLException e) {
            LocalUtils.loge("Couldn't create the table '"+TABLE+"': "+e.getMessage());
        }
    }

    private static String mysqlUrl(FileConfiguration config) {
        return "jdbc:mysql://"+config.getString("Database.Host","127.0.0.1")+":"+config.getInt("Database.Port",3306)+"/"
                +config.getString("Database.Database","alonsoleagues")+config.getString("Database.Additional-url","");
    }

    /**
     * One connection, opened again when it was closed or lost.
     */
    private abstract class SingleConnection implements Data {
        private String kind;
        private Connection connection;

        SingleConnection(String kind) {
            this.kind = kind;
        }

        abstract Connection open() throws SQLException;

        @Override
        public synchronized Connection getConnection(boolean log) throws SQLException {
            // Covers both the never-opened case (null) and a closed connection. The method is
            // synchronized so two threads cannot open two connections at once.
            if(connection == null || connection.isClosed()) {
                connection = open();
                if(log) LocalUtils.logp("Connected to "+kind+" database.");
            }
            return connection;
        }

        @Override
        public String getTable() {
            return TABLE;
        }

        @Override
        public synchronized void closeConnection(boolean log) {
            try {
                // The field is not cleared, so the next getConnection sees isClosed and opens a
                // fresh connection.
                if(connection != null && !connection.isClosed()) {
                    connection.close();
                    if(log) LocalUtils.logp("Closed "+kind+" database connection.");
                }
            } catch(SQLException e) {
                LocalUtils.loge("Couldn't close "+kind+" database connection: "+e.getMessage());
            }
        }
    }

    /**
     * A file in the data folder. MainCommand's name lookup asks for the UTF8_GENERAL_CI collation,
     * so the connection gets one.
     */
    public class SQLite extends SingleConnection {
        private File file;

        public SQLite(AlonsoLeagues plugin) {
            super("SQLite");
            file = new File(plugin.getDataFolder(), "database.db");
            createTable(this, "");
        }

        @Override
        Connection open() throws SQLException {
            Connection connection = DriverManager.getConnection("jdbc:sqlite:"+file.getAbsolutePath());
            // Registered on each connection as it opens, so a reopened connection gets the
            // collation too. Comparison uses compareToIgnoreCase, so "steve" and "Steve" compare
            // equal.
            Collation.create(connection, "UTF8_GENERAL_CI", new Collation() {
                @Override
                protected int xCompare(String first, String second) {
                    return first.compareToIgnoreCase(second);
                }
            });
            return connection;
        }
    }

    /**
     * One plain MySQL connection.
     */
    public class MySQL extends SingleConnection {
        private AlonsoLeagues plugin;

        public MySQL(AlonsoLeagues plugin) {
            super("MySQL");
            this.plugin = plugin;
            createTable(this, " DEFAULT CHARSET=utf8");
        }

        @Override
        Connection open() throws SQLException {
            // The config is read on every open, so reloaded credentials apply at the next
            // reconnect.
            FileConfiguration config = plugin.getFiles().getConfig().get();
            return DriverManager.getConnection(mysqlUrl(config), config.getString("Database.Username"), config.getString("Database.Password"));
        }
    }

    /**
     * A pool of MySQL connections. Callers close each connection they take, which hands it back.
     */
    public class HikariCP implements Data {
        private HikariDataSource dataSource;

        public HikariCP(AlonsoLeagues plugin) {
            FileConfiguration config = plugin.getFiles().getConfig().get();
            HikariConfig hikariConfig = new HikariConfig();
            hikariConfig.setPoolName("AlonsoLeagues");
            // The value "default" in any case, or a missing key, means a JDBC URL from mysqlUrl.
            // Any other value is taken as a DataSource class name, and then no URL is set.
            String sourceClassName = config.getString("Database.HikariCP.Custom-source-class-name", "default");
            if(sourceClassName.equalsIgnoreCase("default")) hikariConfig.setJdbcUrl(mysqlUrl(config));
            else hikariConfig.setDataSourceClassName(sourceClassName);
            hikariConfig.setUsername(config.getString("Database.Username"));
            hikariConfig.setPassword(config.getString("Database.Password"));
            hikariConfig.setMaximumPoolSize(config.getInt("Database.HikariCP.Max-pool-size", 3));
            ConfigurationSection sourceProperties = config.getConfigurationSection("Database.HikariCP.Source-properties");
            if(sourceProperties != null) {
                // Each direct key under Source-properties becomes a data source property, with its
                // value read as a string.
                for(String property : sourceProperties.getKeys(false)) hikariConfig.addDataSourceProperty(property, sourceProperties.getString(property));
            }
            try {
                // If the pool fails to start, dataSource stays null and the error is logged; from
                // then on, every getConnection throws SQLException.
                dataSource = new HikariDataSource(hikariConfig);
                LocalUtils.logp("Connected to MySQL database through HikariCP.");
            } catch(RuntimeException e) {
                LocalUtils.loge("Couldn't start the HikariCP pool: "+e.getMessage());
            }
            // Runs even when the pool failed; creating the table then fails and is only logged.
            createTable(this, " DEFAULT CHARSET=utf8");
        }

        @Override
        public Connection getConnection(boolean log) throws SQLException {
            if(dataSource == null) throw new SQLException("The HikariCP pool didn't start.");
            // Each call borrows a connection from the pool. The log flag is not used here.
            return dataSource.getConnection();
        }

        @Override
        public String getTable() {
            return TABLE;
        }

        @Override
        public void closeConnection(boolean log) {
            if(dataSource != null) {
                // Shuts the whole pool, whereas SingleConnection closes its one connection.
                dataSource.close();
                if(log) LocalUtils.logp("Closed HikariCP pool.");
            }
        }
    }
}
