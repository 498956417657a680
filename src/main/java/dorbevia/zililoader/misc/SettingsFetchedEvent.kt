package dorbevia.zililoader.misc

/**
 * Posted on the EventBus when a remote settings fetch has ended, whether or not it succeeded.
 */
class SettingsFetchedEvent {}
