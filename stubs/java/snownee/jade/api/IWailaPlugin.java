// Stand-in for Jade's IWailaPlugin: registers providers on the common and client side.
package snownee.jade.api;

public interface IWailaPlugin {
    void register(IWailaCommonRegistration registration);

    void registerClient(IWailaClientRegistration registration);
}
