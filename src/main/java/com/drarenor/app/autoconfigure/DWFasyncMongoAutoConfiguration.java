/*
 * Builds the "fasyncMongo" MongoClient from "fasyncMongo*" properties. Pool, socket, retry-write
 * and SSL settings are applied first and are the same in both modes. When fasyncMongoUrl is empty,
 * a connection URI is assembled from type, cluster, URL-encoded credentials, database and extra
 * arguments. Otherwise the URL is treated as a single host name with a port and a SCRAM-SHA-1
 * credential. check rejects blank required properties with IllegalArgumentException, which fails
 * bean creation.
 */
package com.drarenor.app.autoconfigure;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * 配置MongoDB
 */
@Configuration
public class DWFasyncMongoAutoConfiguration {
    private static Log log = LogFactory.getLog(DWFasyncMongoAutoConfiguration.class);

    /**
     * 创建fasync使用的MongoClient
     */
    @Bean("fasyncMongo")
    public MongoClient mongoClient(Environment environment)
            throws Exception {
        String url = environment.getProperty("fasyncMongoUrl");
        String user = environment.getProperty("fasyncMongoUser", "");
        String password = environment.getProperty("fasyncMongoPassword", "");
        String databaseName = environment.getProperty("fasyncMongoDatabaseName", "");
        // Defaults are a pool of 200 connections, 120000 ms max wait, 60000 ms idle, 120000 ms
        // lifetime, 10000 ms connect and 15000 ms read timeout.
        int connectionsPerHost = environment.getProperty("fasyncMongoConnectionsPerHost",Integer.class,200);
        int maxWaitTime = environment.getProperty("fasyncMongoMaxWaitTime",Integer.class,120000);
        int maxConnectionIdleTime = environment.getProperty("fasyncMongoMaxConnectionIdleTime",Integer.class,60000);
        int maxConnectionLifeTime = environment.getProperty("fasyncMongoMaxConnectionLifeTime",Integer.class,120000);
        int connectTimeout = environment.getProperty("fasyncMongoConnectTimeout",Integer.class,10000);
        int socketTimeout = environment.getProperty("fasyncMongoSocketTimeout",Integer.class,15000);
        boolean retryWrites = environment.getProperty("fasyncMongoRetryWrites", Boolean.class, true);
        boolean sslEnabled = environment.getProperty("fasyncMongoSslEnabled", Boolean.class, false);

        // 修改 MongoClientSettings 配置
        MongoClientSettings.Builder mongoClientSettingsBuilder = MongoClientSettings.builder()
                .applyToConnectionPoolSettings(connectionPoolBuilder -> {
                    connectionPoolBuilder
                            .maxSize(connectionsPerHost)
                            .maxWaitTime(maxWaitTime, TimeUnit.MILLISECONDS)
                            .maxConnectionIdleTime(maxConnectionIdleTime, TimeUnit.MILLISECONDS)
                            .maxConnectionLifeTime(maxConnectionLifeTime, TimeUnit.MILLISECONDS);
                })
                .applyToSocketSettings(socketBuilder -> {
                    socketBuilder
                            .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                            .readTimeout(socketTimeout, TimeUnit.MILLISECONDS);
                })
                .retryWrites(retryWrites)
                .applyToSslSettings(sslBuilder -> {
                    sslBuilder.enabled(sslEnabled);
                });

        // A missing or empty fasyncMongoUrl selects URI mode.
        if (url==null || url.isEmpty()){ // 使用 MongoURI 配置
            String type = environment.getProperty("fasyncMongoType", "");
            String cluster = environment.getProperty("fasyncMongoCluster", "");
            String args = environment.getProperty("fasyncMongoArgs", "");

            // Only type and cluster are required here; empty user, password or database go into
            // the URI as they are, and user and password are URL-encoded.
            check("fasyncMongoType", type);
            check("fasyncMongoCluster", cluster);

            StringBuilder uri = new StringBuilder();
            uri.append(type).append("://").append(URLEncoder.encode(user, StandardCharsets.UTF_8))
                    .append(":").append(URLEncoder.encode(password, StandardCharsets.UTF_8))
                    .append("@").append(cluster).append("/").append(databaseName);

            if ( args!=null && !"".equals(args) ){
                uri.append("?").append(args);
            }

            // The connection string is applied after the pool and socket settings above.
            mongoClientSettingsBuilder.applyConnectionString(new ConnectionString(uri.toString()));

        }else{
            // In this branch fasyncMongoUrl is a bare host name, and port, user, password and
            // database are all required.
            String port = environment.getProperty("fasyncMongoPort","");

            check("fasyncMongoPort",port);
            check("fasyncMongoUser", user);
            check("fasyncMongoPassword", password);
            check("fasyncMongoDatabaseName", databaseName);

            // The settings are logged only in this branch, and before the host and credential are
            // added.
            log.info("[DWFasyncMongoAutoConfiguration] MongoClientOptions: " + mongoClientSettingsBuilder.build());

            // 使用 MongoCredential & ServerAddress 配置
            ServerAddress serverAddress = new ServerAddress(url, Integer.valueOf(port));

            // Only one server address is configured. Integer.valueOf throws NumberFormatException
            // if the port is not numeric.
            List<ServerAddress> serverAddresses = new ArrayList<>();
            serverAddresses.add(serverAddress);

            mongoClientSettingsBuilder.applyToClusterSettings(clusterBuilder -> {
                clusterBuilder.hosts(serverAddresses);
            });

            // The credential authenticates against databaseName as its source database.
            MongoCredential credential = MongoCredential.createScramSha1Credential(
                                            user,
                                            databaseName,
                                            password.toCharArray());

            mongoClientSettingsBuilder.credential(credential);
        }

        return MongoClients.create(mongoClientSettingsBuilder.build());
    }

    /**
     * Null or whitespace-only values fail. The error is logged before IllegalArgumentException is
     * thrown, although the method declares Exception.
     */
    private void check(String propertyName, String value) throws Exception {
        if (value == null || value.trim().isEmpty()) {
            log.error("[DWFasyncMongoAutoConfiguration] Property " + propertyName + " is empty or null");
            throw new IllegalArgumentException("[DWFasyncMongoAutoConfiguration] Property " + propertyName + " is empty or null");
        }
    }
}
