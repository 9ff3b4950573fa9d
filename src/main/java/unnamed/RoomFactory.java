package unnamed;

import android.app.Application;
import android.content.Context;

import livekit.org.webrtc.audio.JavaAudioDeviceModule;
import livekit.org.webrtc.EglBase;
import io.livekit.android.LiveKitOverrides;
import io.livekit.android.RoomOptions;
import io.livekit.android.audio.AudioHandler;
import io.livekit.android.dagger.OverridesModule;
import io.livekit.android.util.LKLog;
import io.livekit.android.util.LoggingLevel;
import dagger.internal.Preconditions;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class RoomFactory {
    /**
     * Builds a Room in two phases. First it wires providers over one ConfigModule, then it
     * resolves them. No provider is resolved until all wiring is done.
     */
    public static RoomSession create(Context context, LiveKitOverrides config) {
        ErrorHandler errorHandler;
        // The mask test is constant and nonzero, so an ErrorHandler is always created and attached
        // to the room at the end.
        if ((0x7ff & 0x400) != 0) {
            errorHandler = new ErrorHandler();
        } else {
            errorHandler = null;
        }
        // Only the application context enters the provider graph, so the room does not keep the
        // caller's context alive.
        Context applicationContext = context.getApplicationContext();
        if (!(applicationContext instanceof Application)) {
            LoggingLevel level = LKLog.Companion.getLoggingLevel();
            LoggingLevel logLevel = LoggingLevel.WARN;
            // Warns only when the configured level does not rank after WARN.
            if (logLevel.compareTo(level) >= 0) {
                LKLog.Companion.getLogger().log(
                    logLevel,
                    null,
                    "Application context was not found, this may cause memory leaks."
                );
            }
        }
        // This single ConfigModule feeds every module-backed factory below, so all parts read the
        // same config.
        OverridesModule configModule = new OverridesModule(config);
        ModuleFactory roomOptionsSource = new ModuleFactory(configModule, 20);
        ValueProvider roomOptionsProvider = ScopedProviders.of(new RoomOptionsFactory(roomOptionsSource));
        DelegateProvider roomOptionsLink = new DelegateProvider(roomOptionsProvider, 3);
        ValueProvider baseProvider = LazyProviders.of(BaseDefaults.INSTANCE);
        // contextInstance hands the application context to every context-bound factory.
        InstanceHolder contextInstance = new InstanceHolder(10, applicationContext);
        ValueProvider contextProvider = LazyProviders.of(new ContextFactory(contextInstance));
        ValueProvider compositeProvider = ScopedProviders.of(
            new CompositeFactory(roomOptionsLink, baseProvider, roomOptionsProvider, contextProvider, 12));
        ValueProvider contextServiceProvider = ScopedProviders.of(new ContextServiceFactory(contextInstance, 0));
        ModuleValueFactory firstModuleValue = new ModuleValueFactory(configModule, 17);
        ModuleValueFactory secondModuleValue = new ModuleValueFactory(configModule, 19);
        ModuleFactory wrappedSource = new ModuleFactory(configModule, 18);
        WrappingFactory wrappingFactory = new WrappingFactory(17, wrappedSource);
        DependentFactory dependentFactory = new DependentFactory(4, wrappingFactory);
        ValueProvider sharedContextProvider = ScopedProviders.of(CoreDefaults.SHARED_CONTEXT);
        InstanceHolder moduleInstance = new InstanceHolder(16, configModule);
        ValueProvider contextBoundProvider = ScopedProviders.of(new ContextBoundFactory(contextInstance, 1));
        ValueProvider mediaSettingsProvider = ScopedProviders.of(
            new CompositeFactory(moduleInstance, wrappingFactory, sharedContextProvider, contextBoundProvider, 2));
        ValueProvider eventDefaultsProvider = ScopedProviders.of(EventDefaults.INSTANCE);
        ValueProvider moduleDefaultsProvider = ScopedProviders.of(ModuleDefaults.INSTANCE);
        ValueProvider audioDeviceModuleProvider = ScopedProviders.of(new GroupFactory(firstModuleValue,
            secondModuleValue, dependentFactory, contextInstance, sharedContextProvider, mediaSettingsProvider,
            eventDefaultsProvider, moduleDefaultsProvider));
        ModuleFactory webRtcSource = new ModuleFactory(configModule, 19);
        ValueProvider webRtcProvider = ScopedProviders.of(new LinkedFactory(webRtcSource, sharedContextProvider));
        IndexedFactory webRtcIndexed = new IndexedFactory(webRtcProvider, 1);
        ModuleFactory thirdModuleFactory = new ModuleFactory(configModule, 21);
        ChainFactory firstChain = new ChainFactory(contextServiceProvider, webRtcIndexed, thirdModuleFactory, 1);
        ModuleValueFactory thirdModuleValue = new ModuleValueFactory(configModule, 20);
        ChainFactory secondChain = new ChainFactory(contextServiceProvider, webRtcIndexed, thirdModuleValue, 0);
        DefaultOptionsFactory defaultOptions = new DefaultOptionsFactory();
        ModuleValueFactory fourthModuleValue = new ModuleValueFactory(configModule, 18);
        ValueProvider audioConfigSourceProvider = ScopedProviders.of(
            new DelegateProvider(contextServiceProvider, fourthModuleValue));
        IndexedFactory audioConfigIndexed = new IndexedFactory(audioConfigSourceProvider, 0);
        ValueProvider combinedProvider = ScopedProviders.of(new CombinedFactory(contextServiceProvider,
            audioDeviceModuleProvider, firstChain, secondChain, defaultOptions, sharedContextProvider,
            audioConfigIndexed));
        ValueProvider combinedLinkProvider = ScopedProviders.of(new LinkedFactory(combinedProvider, 3));
        ValueProvider combinedIndexedProvider = LazyProviders.of(new IndexedFactory(combinedProvider, 2));
        BoundFactory boundFactory = new BoundFactory(combinedLinkProvider, combinedIndexedProvider);
        BoundFactoryHolder boundFactoryHolder = new BoundFactoryHolder(boundFactory);
        InstanceHolder boundInstance = new InstanceHolder(10, boundFactoryHolder);
        // Created empty so that the state providers and room services can refer to the room
        // component before aggregateProvider exists. It is filled in below, which closes the
        // cycle.
        DelegateProvider roomDelegate = new DelegateProvider();
        ValueProvider loggingProvider = ScopedProviders.of(LoggingConfig.DEFAULT_PROVIDER);
        ValueProvider secondaryStateProvider = ScopedProviders.of(new RoomBoundFactory(roomDelegate, loggingProvider, 1));
        ValueProvider stateListenerProvider = ScopedProviders.of(new RoomBoundFactory(roomDelegate, loggingProvider, 0));
        ValueProvider aggregateProvider = ScopedProviders.of(new QuaberexBridge(compositeProvider, boundInstance,
            combinedIndexedProvider, secondaryStateProvider, stateListenerProvider, 7));
        // A delegate may be set only once
        if (roomDelegate.delegate != null) {
            throw new IllegalStateException();
        }
        roomDelegate.delegate = aggregateProvider;
        ValueProvider sharedScopeProvider = ScopedProviders.of(CoreDefaults.SHARED_SCOPE);
        // Same pattern as the room delegate: groupFactory takes serviceDelegate before
        // groupInstance, which wraps groupFactory, exists.
        DelegateProvider serviceDelegate = new DelegateProvider();
        GroupFactory groupFactory = new GroupFactory(combinedLinkProvider, contextInstance, webRtcProvider,
            sharedScopeProvider, serviceDelegate, combinedIndexedProvider);
        GroupProvider groupProvider = new GroupProvider(groupFactory);
        InstanceHolder groupInstance = new InstanceHolder(10, groupProvider);
        if (serviceDelegate.delegate != null) {
            throw new IllegalStateException();
        }
        serviceDelegate.delegate = groupInstance;
        PlainFactory plainFactory = new PlainFactory();
        InstanceHolder plainInstance = new InstanceHolder(10, plainFactory);
        LinkedFactory audioConfigLink = new LinkedFactory(audioConfigSourceProvider, 1);
        TypedFactory moduleTyped = new TypedFactory(21, configModule);
        FlaggedFactory audioHandlerFactory = new FlaggedFactory(moduleTyped, audioDeviceModuleProvider, 28, false);
        QuaberexBridge serviceAggregate = new QuaberexBridge(audioConfigLink, eventDefaultsProvider,
            moduleDefaultsProvider, audioHandlerFactory, combinedIndexedProvider, 6);
        ServiceFactory serviceFactory = new ServiceFactory(serviceAggregate);
        InstanceHolder serviceInstance = new InstanceHolder(10, serviceFactory);
        SingleSourceFactory singleSource = new SingleSourceFactory(combinedLinkProvider);
        ValueProvider serviceHandleProvider = ScopedProviders.of(
            new TrioFactory(roomDelegate, sharedContextProvider, loggingProvider, 9));
        LinkedFactory serviceHandleLink = new LinkedFactory(serviceHandleProvider, 0);
        ValueProvider primaryRoomServiceProvider = ScopedProviders.of(
            new RoomServiceFactory(roomDelegate, serviceHandleLink, 0));
        ValueProvider secondaryRoomServiceProvider = ScopedProviders.of(
            new RoomServiceFactory(roomDelegate, serviceHandleLink, 1));
        ClientAssembly clientAssembly = new ClientAssembly(roomDelegate, combinedLinkProvider, contextInstance,
            webRtcProvider, plainInstance, serviceDelegate, serviceInstance, sharedScopeProvider, singleSource,
            serviceHandleLink, secondaryStateProvider, primaryRoomServiceProvider, secondaryRoomServiceProvider);
        TypedFactory clientTyped = new TypedFactory(16, clientAssembly);
        ValueProvider deviceContextProvider = ScopedProviders.of(new ContextBoundFactory(contextInstance, 0));
        DependentFactory moduleDependent = new DependentFactory(21, configModule);
        ValueProvider deviceManagerProvider = ScopedProviders.of(
            new TrioFactory(deviceContextProvider, moduleDependent, wrappingFactory, 2));
        ModuleValueFactory defaultModuleValue = new ModuleValueFactory(0);
        ContextServiceFactory contextService = new ContextServiceFactory(contextInstance, 1);
        WrappedFactory wrappedContextService = new WrappedFactory(contextService);
        ValueProvider connectivityProvider = LazyProviders.of(
            new PairFactory(13, sharedContextProvider, wrappedContextService));
        PairFactory optionsPair = new PairFactory(2, roomOptionsProvider, baseProvider);
        TypedFactory optionsTyped = new TypedFactory(26, optionsPair);
        LinkedFactory combinedLink = new LinkedFactory(combinedIndexedProvider, 4);
        ProviderAdapter combinedAdapter = new ProviderAdapter(combinedLink);
        InstanceHolder combinedAdapterInstance = new InstanceHolder(10, combinedAdapter);
        DelegateProvider combinedDelegate = new DelegateProvider(combinedIndexedProvider, 2);
        ProviderBridge combinedBridge = new ProviderBridge(combinedDelegate);
        InstanceHolder combinedBridgeInstance = new InstanceHolder(10, combinedBridge);
        TrioFactory compositeTrio = new TrioFactory(compositeProvider, combinedAdapterInstance,
            combinedBridgeInstance, 19);
        DependentFactory compositeDependent = new DependentFactory(25, compositeTrio);
        // Resolution starts only here, after both delegates are set, so no get() runs through an
        // empty delegate.
        RtcEngine roomComponent = (RtcEngine) roomDelegate.get();
        EglBase webRtc = (EglBase) webRtcProvider.get();
        SharedScope sharedScope = (SharedScope) sharedScopeProvider.get();
        CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
        Preconditions.checkNotNullFromProvides(defaultDispatcher);
        CoroutineDispatcher unusedDispatcher = Dispatchers.getDefault();
        CoroutineDispatcher fallbackDispatcher = Dispatchers.getIO();
        Preconditions.checkNotNullFromProvides(fallbackDispatcher);
        DeviceManager deviceManager = (DeviceManager) deviceManagerProvider.get();
        SharedContext sharedContext = (SharedContext) sharedContextProvider.get();
        MediaSettings mediaSettings = (MediaSettings) mediaSettingsProvider.get();
        AudioConfig audioConfig = (AudioConfig) audioConfigLink.get();
        ModuleFactory standaloneFactory = new ModuleFactory(8);
        ConnectivityMonitor connectivityMonitor = (ConnectivityMonitor) connectivityProvider.get();
        JavaAudioDeviceModule audioDeviceModule = (JavaAudioDeviceModule) audioDeviceModuleProvider.get();
        ((RoomOptions) roomOptionsProvider.get()).getClass();
        ModuleFactory secondStandaloneFactory = new ModuleFactory(17);
        AudioHandler audioHandler = (AudioHandler) audioHandlerFactory.get();
        // The service handle is read twice: once wrapped in a DependentFactory and once passed
        // directly.
        ServiceHandle serviceHandle = (ServiceHandle) serviceHandleProvider.get();
        DependentFactory serviceHandleFactory = new DependentFactory(serviceHandle);
        ServiceHandle currentServiceHandle = (ServiceHandle) serviceHandleProvider.get();
        RoomStateListener stateListener = (RoomStateListener) stateListenerProvider.get();
        PrimaryRoomService primaryRoomService = (PrimaryRoomService) primaryRoomServiceProvider.get();
        SecondaryRoomService secondaryRoomService = (SecondaryRoomService) secondaryRoomServiceProvider.get();
        // Argument order must match Room's constructor. Most arguments are resolved instances, but
        // clientTyped, optionsTyped and compositeDependent are passed as factories.
        RoomSession room = new RoomSession(applicationContext, roomComponent, webRtc, clientTyped, sharedScope, defaultDispatcher,
            fallbackDispatcher, deviceManager, sharedContext, defaultModuleValue, mediaSettings, audioConfig,
            standaloneFactory, connectivityMonitor, audioDeviceModule, optionsTyped, secondStandaloneFactory,
            audioHandler, serviceHandleFactory, currentServiceHandle, stateListener, primaryRoomService,
            secondaryRoomService, compositeDependent);
        // These are set after construction, so the returned room starts uninitialized, with an
        // inactive session, and carries the handler made above.
        room.initialized = false;
        room.session.active = false;
        room.errorHandler = errorHandler;
        return room;
    }
}
