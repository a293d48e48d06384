package com.drarenor.app.dao;

import static com.drarenor.app.dao.filter.DWSQLStatement.Type.INSERT;
import static com.drarenor.app.dao.filter.DWSQLStatement.Type.SELECT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.AppTestSupport;
import com.drarenor.app.autoconfigure.DWDtxAutoConfiguration;
import com.drarenor.app.autoconfigure.DWSQLFilterChainAutoConfiguration;
import com.drarenor.app.autoconfigure.DWTenantAutoConfiguration;
import com.drarenor.app.dao.config.DWDaoAutoConfiguration;
import com.drarenor.app.dao.filter.DWSQLFilterChain;
import com.drarenor.app.dao.filter.DWSQLStatement;
import com.drarenor.app.dao.filter.IDWManagementFieldResolver;

import io.seata.spring.annotation.GlobalTransactionScanner;
import io.seata.tm.api.DefaultFailureHandlerImpl;
import io.seata.tm.api.FailureHandler;

import java.nio.file.Path;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.context.ConfigurationPropertiesAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.util.ReflectionTestUtils;

/** The DAO configuration on PostgreSQL (127.0.0.1:5432, db/user/password dw). */
@TestPropertySource(properties = {"spring.datasource.url=jdbc:postgresql://127.0.0.1:5432/dw", "spring.datasource.username=dw",
		"spring.datasource.password=dw", "dap.modules.path=src/test/modules", "dap.mybatis.basePackage=dao.mapper",
		"dap.dwdao.mgmt-field.enabled=true", "dap.dwdao.mgmt-field.resolver=com.drarenor.app.dao.DaoTest$Resolver",
		"dw.dao.fixed.field.value.generator.enabled=true",
		"seata.enabled=true", "seata.application-id=dw-app", "seata.tx-service-group=dw_tx_group"})
class DaoTest extends AppTestSupport {

	static {
		// Runs after AppTestSupport's static block, as the superclass initializes first, so both
		// modules are compiled before any context starts.
		compile(Path.of("src/test/modules/dao"));
	}

	// Named in the properties by its binary name DaoTest$Resolver; returns create_by=tester for
	// every statement.
	public static class Resolver implements IDWManagementFieldResolver {
		@Override
		public Map<String, Object> getManagementFieldValues(DWSQLStatement statement) {
			return Map.of("create_by", "tester");
		}
	}

	@Autowired
	private JdbcTemplate jdbc;

	// Takes the chain by the bean name dw-sqlFilterChain, the same name the custom-chain test
	// looks up in its own context.
	@Autowired
	@Qualifier("dw-sqlFilterChain")
	private DWSQLFilterChain chain;

	// The full program's context, used for its DataSource and its Seata scanner.
	@Autowired
	private ApplicationContext context;

	@BeforeEach
	void createTable() {
		// Dropping and recreating gives each test an empty table; the fixed default for created is
		// what the mapper test expects back as 2024/01/02 03:04:05.
		jdbc.execute("DROP TABLE IF EXISTS dw_item");
		jdbc.execute("CREATE TABLE dw_item (id BIGINT PRIMARY KEY, name VARCHAR(50), tenantsid BIGINT, create_by VARCHAR(20),"
				+ " created TIMESTAMP DEFAULT TIMESTAMP '2024-01-02 03:04:05')");
	}

	@Test
	void defaultChainIsolatesTenantsFillsKeysAndManagementFieldsAndRefusesInjection() throws Exception {
		// Starting from 0, each id the chain fills in must be greater than the one before.
		long previousId = 0;
		for (long tenant = 1; tenant <= 2; tenant++) {
			DWSQLStatement insert = new DWSQLStatement(INSERT, "dw_item").set("name", "pen");
			insert.setPrimaryKey("id");
			// The chain adds the tenant to the statement, then the generated SQL and parameters
			// are run as they are.
			insert.setTenantSid(tenant);
			chain.doFilter(insert);
			assertTrue((Long) insert.getValues().get("id") > previousId);
			previousId = (Long) insert.getValues().get("id");
			jdbc.update(insert.getSql(), insert.getParameters().toArray());
		}
		// With one pen per tenant in the table, each tenant's select must return exactly its own
		// row, carrying create_by tester from the Resolver.
		for (long tenant = 1; tenant <= 2; tenant++) {
			DWSQLStatement select = new DWSQLStatement(SELECT, "dw_item").where("name = ?", "pen");
			select.setTenantSid(tenant);
			List<Map<String, Object>> rows = jdbc.queryForList(chain.doFilter(select).getSql(), select.getParameters().toArray());
			assertEquals(1, rows.size());
			assertEquals(tenant, rows.get(0).get("tenantsid"));
			assertEquals("tester", rows.get(0).get("create_by"));
		}
		// A literal tautology and a stacked statement must both be refused with
		// IllegalArgumentException when filtered, before any SQL runs.
		for (String condition : List.of("name = 'pen' OR 1=1", "id = ?; DROP TABLE dw_item")) {
			assertThrows(IllegalArgumentException.class, () -> chain.doFilter(new DWSQLStatement(SELECT, "dw_item").where(condition, 1)));
		}
	}

	@Test
	void customChainReplacesTheDefaultOneAndPreloadComesLast() {
		// The property value TRUE followed by a filter class replaces the default chain, so the
		// insert gains create_by but no id or tenant value, and the tautology in its condition is
		// not refused.
		new ApplicationContextRunner()
				.withConfiguration(AutoConfigurations.of(DWDaoAutoConfiguration.class, DWSQLFilterChainAutoConfiguration.class))
				.withUserConfiguration(DWTenantAutoConfiguration.class)
				.withPropertyValues("dap.dwdao.sql-filter.filter-chian-custom=TRUE:com.drarenor.app.dao.filter.DWSQLManagementFieldFilter",
						"dap.dwdao.mgmt-field.resolver=com.drarenor.app.dao.DaoTest$Resolver", "dap.dwdao.metadata.pre-load-on-sql-filter=true")
				.run(custom -> {
					DWSQLStatement insert = new DWSQLStatement(INSERT, "dw_item").set("name", "pen");
					// The connection comes from the program's DataSource so the chain can read
					// dw_item's metadata, and it is closed before the asserts; the primary key id
					// is learned that way.
					try (Connection connection = context.getBean(DataSource.class).getConnection()) {
						insert.setConnection(connection);
						custom.getBean("dw-sqlFilterChain", DWSQLFilterChain.class).doFilter(insert.where("1 = 1 OR 1=1"));
					}
					assertEquals(Map.of("name", "pen", "create_by", "tester"), insert.getValues());
					assertEquals("id", insert.getPrimaryKey());
				});
	}

	@Test
	void moduleMapperRunsAParameterisedQueryAndTheDataSetComesBackAsJson() throws Exception {
		// Only the row named pen comes back, with its null tenantsid and create_by left out of the
		// answer and created formatted with slashes.
		jdbc.update("INSERT INTO dw_item (id, name) VALUES (?, ?), (?, ?)", 1, "pen", 2, "ink");
		assertEquals("{\"status\":200,\"response\":{\"dw_item\":[{\"id\":1,\"name\":\"pen\",\"created\":\"2024/01/02 03:04:05\"}]}}",
				post("/restful/service/dao/IItemService/find", "{\"name\":\"pen\"}").body());
		// The quoted OR is sent as a single name value and matches no row.
		assertEquals("{\"status\":200,\"response\":{\"dw_item\":[]}}",
				post("/restful/service/dao/IItemService/find", "{\"name\":\"pen' OR '1'='1\"}").body());
	}

	@Test
	void seataScannerGetsTheConfiguredIdsAndAnOwnFailureHandler() {
		// The scanner's private fields must hold the configured application id and transaction
		// group.
		GlobalTransactionScanner scanner = context.getBean(GlobalTransactionScanner.class);
		assertEquals("dw-app", ReflectionTestUtils.getField(scanner, "applicationId"));
		assertEquals("dw_tx_group", ReflectionTestUtils.getField(scanner, "txServiceGroup"));
		// A second context with only properties binding and the DTX configuration must pass this
		// very FailureHandler instance to the scanner, not a new one.
		FailureHandler own = new DefaultFailureHandlerImpl();
		new ApplicationContextRunner().withConfiguration(AutoConfigurations.of(ConfigurationPropertiesAutoConfiguration.class, DWDtxAutoConfiguration.class))
				.withPropertyValues("seata.enabled=true", "seata.application-id=dw-app", "seata.tx-service-group=dw_tx_group")
				.withBean("ownFailureHandler", FailureHandler.class, () -> own)
				.run(c -> assertSame(own, ReflectionTestUtils.getField(c.getBean(GlobalTransactionScanner.class), "failureHandlerHook")));
	}
}
