package com.solrizo.blz.services.task;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.mysql.cj.jdbc.MysqlDataSource;
import org.flowable.engine.ProcessEngine;
import org.flowable.engine.ProcessEngineConfiguration;
import org.flowable.engine.ProcessEngines;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.repository.Deployment;
import org.flowable.engine.repository.ProcessDefinition;
import play.db.Database;

@Singleton
public class ActivityFlow{

    private Database db;
	private static volatile MysqlDataSource dataSource;

    @Inject
    public ActivityFlow(Database database) {
        this.db = database;
    }

	/**
	 * Builds the "blz-flow" engine on the application's database when none is registered, and
	 * deploys the processes. Each loader runs whatever the engine returns, and their results are
	 * ignored, so this returns true whenever the engine exists, even if a deployment logged an error.
	 */
	public boolean start(){
        if(ProcessEngines.getProcessEngine("blz-flow") == null)
            getProcessEngine("blz-flow");
        ProcessEngine processEngine=ProcessEngines.getProcessEngine("blz-flow");
        
        if(processEngine != null){
            loadNirmaanaCutWorkflow(processEngine);
            loadNirmaanaProductionWorkflow(processEngine);
            loadNirmaanaEmbellishmentWorkflow(processEngine);
            loadHolidayPlan(processEngine);
            loadAitcProcess(processEngine);
            loadInvoiceProcess(processEngine);
            loadFinancialReport(processEngine);
            play.Logger.info("Flowable BLZ started.. ");
            return true;
        } else 
            play.Logger.info("FATAL ERROR: Flowable Process Engine cannot be loaded!!.");                
        return false;
    }
    /**
     * This returns true without deploying anything, so start() treats it as succeeding.
     */
    static boolean loadNirmaanaCutWorkflow(ProcessEngine processEngine){
        return true;
    }
    /**
     * The lean processes of the plans' workflow (actors.LeanProcess names them), whose user tasks
     * are of the category NirmaanaEvent.
     */
    static boolean loadNirmaanaProductionWorkflow(ProcessEngine processEngine){
        return deployProcess("nirmaana-production.bpmn20.xml",processEngine);
    }        
    static boolean loadNirmaanaEmbellishmentWorkflow(ProcessEngine processEngine){
        return true;
    }
    static boolean loadAitcProcess(ProcessEngine processEngine){
      return loadProcess("org.aitc.process.bpmn",processEngine);
    }
    /**
     * This takes a classpath resource name; deployProcess gives it the rest of its behaviour.
     */
    static boolean loadProcess(String name,ProcessEngine processEngine){
        return deployProcess(name,processEngine);
    }    
    
    static boolean loadInvoiceProcess(ProcessEngine processEngine){
        return true;
    }
    
    static boolean loadHolidayPlan(ProcessEngine processEngine){
	// The resource must be on the classpath. Otherwise addClasspathResource throws rather than
	// returning null.
	return deployProcess("holiday-request.bpmn20.xml",processEngine);
    }
    static boolean loadFinancialReport(ProcessEngine processEngine){
	return true;
    }
    /**
     * Returns true only when deploy() returned a deployment. Each call creates a new deployment,
     * even for a resource that was deployed before.
     */
    static boolean deployProcess(String bpmn,ProcessEngine processEngine){
        Boolean done=false;
        if(processEngine!=null){
            RepositoryService repositoryService=processEngine.getRepositoryService();
            if(repositoryService!=null){
                Deployment deployment= repositoryService.createDeployment().addClasspathResource(bpmn).deploy();   
                if(deployment!=null){
                    done=true;
                    // This lists every process definition in the repository, not only those from
                    // this deployment, so the log repeats earlier ones and tags them with this
                    // deployment's id.
                    List<ProcessDefinition> processes=repositoryService.createProcessDefinitionQuery().list();    
                    for(ProcessDefinition process : processes){
                        play.Logger.info("BLZ Flow deployed "+process.getName()+" by: "+deployment.getId());
                    }
                } else {
                    play.Logger.info("ERROR: Flowable Process Engine cannot deploy "+bpmn+" process.");                
                }
            }else {
                    play.Logger.info("ERROR: Flowable Process Engine Repository Service not started.");                
                }            
        } else {
                    play.Logger.info("ERROR: Flowable Process Engine is not started.");                
                }
        return done;
    }    
    public boolean stop(){
        play.Logger.info("Flowable BLZ stopped.");
        // Destroying only after initialization keeps stop() callable when no engine was ever
        // built.
        if(ProcessEngines.isInitialized())
            ProcessEngines.destroy();
        return true;
    }
	
    /** 
     * WARNING: do not use this method  in any application level codes 
     * It is recommended to use ProcessEngines.getProcessEngine("blz-flow") to get processEngine
     */
    private ProcessEngine getProcessEngine(String engineName){

        final com.typesafe.config.Config dbconfig = com.typesafe.config.ConfigFactory.load().getConfig("db." + this.db.getName());
        final String databaseName=dbconfig.getString("database");
        final String driver=dbconfig.getString("driver");
        final String url=dbconfig.getString("url");
        final String user=dbconfig.getString("username");
        final String password=dbconfig.getString("password");

        // the MySQL data source is shared by every engine built here
        if(ActivityFlow.dataSource==null){
			ActivityFlow.dataSource= new MysqlDataSource();
			dataSource.setDatabaseName(databaseName);
			dataSource.setURL(url);
			dataSource.setUser(user);
			dataSource.setPassword(password);
			// Connector/J 8 looks for the engine's tables in every database of the server otherwise
			try {
				dataSource.setNullCatalogMeansCurrent(true);
			} catch (java.sql.SQLException e) {
				throw new IllegalStateException(e);
			}
        }		
        ProcessEngineConfiguration processEngineConfiguration =ProcessEngineConfiguration.createStandaloneProcessEngineConfiguration();
        // building the engine registers it in ProcessEngines under this name
        processEngineConfiguration.setEngineName(engineName);
        processEngineConfiguration.setJdbcDriver(driver);
        processEngineConfiguration.setJdbcUrl(url);
        processEngineConfiguration.setJdbcUsername(user);
        processEngineConfiguration.setJdbcPassword(password);
        // The engine is given both a data source and JDBC settings built from the same
        // configuration.
        processEngineConfiguration.setDataSource(ActivityFlow.dataSource);
        // The engine creates or updates the Flowable tables on build and keeps them when it
        // closes, so engine data outlives the engine.
        processEngineConfiguration.setDatabaseSchemaUpdate(ProcessEngineConfiguration.DB_SCHEMA_UPDATE_TRUE);
        return processEngineConfiguration.buildProcessEngine();
    }
}
