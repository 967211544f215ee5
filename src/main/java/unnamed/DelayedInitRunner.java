/*
 * Runs one of many deferred startup jobs, picked by the integer id given at construction; each
 * run() call does the work of exactly one branch. Some branches just call into SDKs. Others do the
 * following: restore a saved app session from shared preferences, log in-app and subscription
 * purchases, load event restriction rules, refresh a cached model store, and turn on integrity and
 * feature managers. Most of the larger branches are wrapped in CrashShield. They return early when
 * their class or instance is listed in CrashShield.disabledObjects, and they send throwables to
 * CrashShield.handleThrowable instead of letting them escape. Any id outside 0 to 28 falls to the
 * default branch, which starts FeatureManager.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;
import com.helpshift.Helpshift;
import com.helpshift.concurrency.HSThreadingService;
import com.inmobi.media.A3;
import com.inmobi.media.B5;
import com.inmobi.media.Kk;
import com.inmobi.media.Qk;
import com.inmobi.media.Sh;
import com.inmobi.sdk.InMobiSdk;

import gms.adv.Adv;
import gms.purchases.PurchasesService;
import gms.statistics.AnalyticsSender;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class DelayedInitRunner implements Runnable{

    /**
     * Fixed per instance: 0 to 28 pick a specific job, and any other value runs the default
     * FeatureManager start.
     */
    public final int id;

    public DelayedInitRunner(int id){
        this.id=id;
    }

    @Override
    public void run(){
        // Shared by cases 18 and 19 as the result of the reflective billing lookups; it stays
        // unassigned unless one of those lookups completes.
        ArrayList purchases = null;

        switch(id){
        
        case 0:
            A3.a();
            return;
       
        case 1:
            // If ActivityMonitor is in the disabled set, the process check is skipped entirely.
            if(!CrashShield.disabledObjects.contains(ActivityMonitor.class)){
                try{
                    Context context = com.facebook.q.a();
                    Object activityManager = context.getSystemService("activity");
                    // getClass() turns a null service into a NullPointerException, which the
                    // Exception catch below swallows.
                    activityManager.getClass();
                    ActivityMonitor.checkProcessState((ActivityManager)activityManager);
                }
                catch(Exception ignoredException){
                    
                }
                catch(Throwable throwable){
                    // Only throwables that are not Exceptions reach here, because the catch above
                    // silently takes every Exception.
                    CrashShield.handleThrowable(ActivityMonitor.class, throwable);
                }
                
            }        
            return;
       
        case 2:	
           PendingJobs.flush();
           return;

        case 3:	
           // A session is restored only when none is in memory; an existing currentSession is
           // never replaced here.
           if(SessionTracker.currentSession==null){
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(com.facebook.q.a());
                long startTime = preferences.getLong("com.facebook.appevents.SessionInfo.sessionStartTime",0L);
                long endTime = preferences.getLong("com.facebook.appevents.SessionInfo.sessionEndTime",0L);
                String sessionId = preferences.getString("com.facebook.appevents.SessionInfo.sessionId",null);
                AppSessionInfo session = null;
                // The session is rebuilt only when the start time, end time and id are all stored;
                // if any one is missing, session stays null.
                if(startTime!=0L){
                    if(endTime!=0L){
                        if(sessionId!=null){
                            session = new AppSessionInfo(Long.valueOf(startTime), Long.valueOf(endTime));
                            // A missing interruption count reads as 0.
                            session.interruptionCount = preferences.getInt("com.facebook.appevents.SessionInfo.interruptionCount",0);
                            SharedPreferences sourcePreferences = PreferenceManager.getDefaultSharedPreferences(com.facebook.q.a());
                            // Source info is attached only when the calling-package key exists;
                            // openedByApplink defaults to false if absent.
                            SourceAppInfo sourceInfo = sourcePreferences.contains("com.facebook.appevents.SourceApplicationInfo.callingApplicationPackage")?new SourceAppInfo(sourcePreferences.getString("com.facebook.appevents.SourceApplicationInfo.callingApplicationPackage",null),sourcePreferences.getBoolean("com.facebook.appevents.SourceApplicationInfo.openedByApplink",false)):null;
                            session.sourceApplicationInfo = sourceInfo;
                            // Records the wall-clock time of this restore, separate from the
                            // stored start and end times.
                            session.restoredAt = System.currentTimeMillis();
                            // UUID.fromString throws IllegalArgumentException on a malformed
                            // stored id, and nothing in this case catches it.
                            UUID uuid = UUID.fromString(sessionId);
                            uuid.getClass();
                            session.sessionId = uuid;
                        }
                    }
                }

                // Assigned even when null, which leaves currentSession null when the stored data
                // was incomplete.
                SessionTracker.currentSession = session;
            }
            return;
            
        case 4:
            Adv.runDeferredInit();
            return;
    	
    	case 5:
            Adv.runDeferredTask();
            return;
    	
    	case 6:{
            // reading the field triggers the receiver's class initialization
            int unusedValue = AlarmManagerSchedulerBroadcastReceiver.a;
            return;
        }
        
        case 7:
            StartupJobs.run();
            return;
       
        case 8:
            AnalyticsSender.dispatchTcfConsentEvent();
            return;
      
        case 9:
            B5.N();
            return;
        
        case 10:
            B5.H();
            return;
      
        case 11:
            B5.F();
            return;
    	
    	case 12:
            B5.J();
            return;
    		 
    	case 13:
            B5.P();
            return;
      
      	case 14:
            B5.L();
            return;
      
      	case 15:
            HSThreadingService.a();
            return;
      
      	case 16:
            Helpshift.i();
            return;
      
      	case 17:
            Helpshift.v();
            return;

      	case 18:{
      	    Context context = com.facebook.q.a();
      		// Current purchases are read first; the purchase-history fallback below runs only when
      		// that list is empty.
      		ArrayList purchaseList = BillingServiceHelper.getPurchases(context,PurchaseLoggingManager.billingService);

            if(purchaseList.isEmpty()){
                Object billingService = PurchaseLoggingManager.billingService;
                if(!CrashShield.disabledObjects.contains(BillingServiceHelper.class)){
                    try{
                        context.getClass();
                        ArrayList emptyList = new ArrayList();
                        // A null billing service yields the empty list without any reflective
                        // lookup.
                        if(billingService!=null){
                            BillingServiceHelper billingHelper = BillingServiceHelper.INSTANCE;

                            Class serviceClass = billingHelper.loadClass(context, "com.android.vending.billing.IInAppBillingService");

                            // History is read only if the IInAppBillingService class loads and
                            // exposes getPurchaseHistory; otherwise the empty list is used.
                            if(serviceClass!=null && billingHelper.findMethod(serviceClass,"getPurchaseHistory")!=null){
                                purchases = billingHelper.toPurchaseList(billingHelper.getPurchaseHistory(context, billingService));
                            }
                            else{
                                purchases = emptyList;
                            }
                        }
                        else{
                            purchases = emptyList;
                        }
                    }
                    catch(Throwable throwable){
                        CrashShield.handleThrowable(BillingServiceHelper.class,throwable);
                    }
                }

                // The fallback result replaces the empty current-purchases list before logging.
                purchaseList = purchases;
            }

            // The false flag marks this as the non-subscription list; case 19 passes true only for
            // its "subs" list.
            PurchaseLoggingManager.logPurchases(context, purchaseList, false);
            return;
      	}
     
      	case 19: { 
            Context context = com.facebook.q.a();
    		// Current purchases are logged first with flag false, then subscriptions are fetched
    		// and logged separately.
    		PurchaseLoggingManager.logPurchases(context, BillingServiceHelper.getPurchases(context, PurchaseLoggingManager.billingService), false);
    		Object billingService = PurchaseLoggingManager.billingService;
    		if(!CrashShield.disabledObjects.contains(BillingServiceHelper.class)){
    				try{
    					context.getClass();
    					BillingServiceHelper billingHelper = BillingServiceHelper.INSTANCE;
    					// Subscriptions are fetched with purchase type "subs".
    					purchases = billingHelper.toPurchaseList(billingHelper.getPurchasesOfType(context,"subs",billingService));
    				}
    				catch(Throwable throwable){
    					CrashShield.handleThrowable(BillingServiceHelper.class,throwable);
                    }
    		}

    		// The true flag is used only for this "subs" list.
    		PurchaseLoggingManager.logPurchases(context, purchases, true);
    		return;
      	}

      	case 20:
            InMobiSdk.b();
            return;
  
      	case 21:
            Kk.b();
            return;

      	case 22:{
            Set disabledObjects = CrashShield.disabledObjects;
            if(!disabledObjects.contains(EventRestrictionManager.class)){
                try{
                    Context context = com.facebook.q.a();
                    context.getClass();
                    com.facebook.internal.d attributionIds = com.facebook.internal.a.a(context);
                    // The rest runs only when the attribution lookup returns null or its e flag is
                    // false; otherwise the manager is left untouched.
                    if(attributionIds==null || !attributionIds.e){
                        EventRestrictionManager manager = EventRestrictionManager.INSTANCE;
                        // This inner guard checks the manager instance, while the outer guard
                        // checks the EventRestrictionManager class.
                        if(!disabledObjects.contains(manager)){
                            try{
                                com.facebook.internal.y settings = com.facebook.internal.b0.k(com.facebook.q.b(), false);
                                if(settings!=null){
                                    String rules = settings.j;
                                    if(rules!=null){
                                        try{
                                            // Existing rules are cleared before parsing. If the
                                            // JSON is malformed, the exception is swallowed after
                                            // the clear, leaving no rules.
                                            RestrictionRules.getAll().clear();
                                            RestrictionParser.parse(new JSONObject(rules));
                                        }
                                        catch(JSONException ignoredException){}
                                    }
                                }
                            }
                            catch(Throwable throwable){
                                CrashShield.handleThrowable(manager, throwable);
                            }
                        }

                        // Set to true once the attribution check passes, even if settings or rules
                        // were missing or parsing failed.
                        EventRestrictionManager.enabled=true;
                    }
                }
                catch(Throwable throwable){
                    CrashShield.handleThrowable(EventRestrictionManager.class, throwable);
                }
            }

            return;
        }
        
        case 23:{
            ModelManager modelManager = ModelManager.INSTANCE;
            Set disabledObjects = CrashShield.disabledObjects;
            if(disabledObjects.contains(ModelManager.class)){
                return;
            }
            try{
                // Models persist in a private preferences file as one JSON string plus the time of
                // the last fetch.
                SharedPreferences preferences = com.facebook.q.a().getSharedPreferences("com.facebook.internal.MODEL_STORE",Context.MODE_PRIVATE);
                String storedModels = preferences.getString("models",null);
                JSONObject models;
                // A missing or empty stored string becomes an empty JSON object, which fails the
                // cache check below.
                if(storedModels==null||storedModels.length()==0){
                    models = new JSONObject();
                }
                else{
                   models = new JSONObject(storedModels);
                }

                long requestTimestamp = preferences.getLong("model_request_timestamp",0L);
                boolean cacheValid = false;
                // The cache counts only if the ModelRequest feature check passes, at least one
                // model is stored, the manager is not disabled, and a fetch time was recorded.
                if(com.facebook.internal.u.b(com.facebook.internal.s.ModelRequest)&&models.length()!=0&&!disabledObjects.contains(modelManager)&&requestTimestamp!=0L){
                    try{
                        // cached models are reused for three days
                        cacheValid = System.currentTimeMillis()-requestTimestamp<259200000L;
                    }
                    catch(Throwable throwable){
                        CrashShield.handleThrowable(modelManager, throwable);
                    }
                }

                if(!cacheValid){
                    models = modelManager.fetchModels();
                    // A null fetch returns before anything is saved or enabled, so the old stored
                    // models stay in preferences.
                    if(models==null){
                        return;
                    }

                    // The fetched models are saved with the current time, which restarts the
                    // three-day window.
                    preferences.edit().putString("models",models.toString()).putLong("model_request_timestamp",System.currentTimeMillis()).apply();
                }

                // Models are added before enabling, so enableModels works on the new set.
                modelManager.addModels(models);
                modelManager.enableModels();
           }
           
            catch(Exception ignoredException){

            }
            catch(Throwable throwable){
                // JSON parse errors are swallowed by the Exception catch above; only throwables
                // that are not Exceptions arrive here.
                CrashShield.handleThrowable(ModelManager.class, throwable);
            }
            return;
        }

        case 24:{
            Set disabledObjects = CrashShield.disabledObjects;
            // This branch is skipped based on the ModelManager entry in the disabled set.
            if(disabledObjects.contains(ModelManager.class)){
                return;
            }
            try{
                FeatureManager.enable();
                return;
            }
            catch(Throwable throwable){
                CrashShield.handleThrowable(ModelManager.class, throwable);
                return;
            } 
        }

        case 25:{
            Set disabledObjects = CrashShield.disabledObjects;
            if(!disabledObjects.contains(ModelManager.class)){
                try{
                    if(!disabledObjects.contains(IntegrityManager.class)){
                        try{
                            // enabled is set before the sample flag is read, so it stays true even
                            // if that read throws.
                            IntegrityManager.enabled=true;
                            // The sample flag comes from "FBSDKFeatureIntegritySample" and
                            // defaults to false.
                            IntegrityManager.sampleEnabled=com.facebook.internal.w.b("FBSDKFeatureIntegritySample",com.facebook.q.b(),false);
                        }
                        catch(Throwable throwable){
                            CrashShield.handleThrowable(IntegrityManager.class, throwable);
                        }
                    }
                }
                catch(Throwable throwable){
                    CrashShield.handleThrowable(ModelManager.class, throwable);
                }
            }
            return;
        }

        case 26:
            PurchasesService.refreshPurchases();
            return;
      
        case 27:	
            Qk.d();
            return;
      
        case 28:
            Sh.c();
            return;

        default:{
            Set disabledObjects = CrashShield.disabledObjects;
            if(disabledObjects.contains(FeatureManager.class)){
                return;
            }

            try{
                AtomicBoolean started = FeatureManager.started;
                // Once the flag is set, later default runs skip start().
                if(!started.get()){
                    started.set(true);
                    FeatureManager.INSTANCE.start();
                }

                return;
            }
            catch(Throwable throwable){
                CrashShield.handleThrowable(FeatureManager.class, throwable);
                return;
            }

        }

        }

    }
}
