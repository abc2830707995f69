/*
 * Dagger binding for BaseListFragment that both builds new fragments and fills the two injected
 * fields of existing ones. attach must run first to look up the AccountManager and TokenProvider
 * bindings. get and injectMembers then read values from those bindings, and getDependencies
 * reports them as member-injection dependencies only.
 */
package com.selnenia.techdirect.fragment.base;

import android.accounts.AccountManager;

import com.selnenia.techdirect.account.TokenProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

// Injection Binder for Dagger used by Dagger at compile/run time to provide
// injected objects to a BaseListFragment
public final class BaseListFragment$$InjectAdapter extends Binding<BaseListFragment> implements Provider<BaseListFragment>, MembersInjector<BaseListFragment> {
  private Binding<AccountManager> accountManager;
  private Binding<TokenProvider> tokenProvider;

  public BaseListFragment$$InjectAdapter() {
    // The false argument marks the binding as not a singleton, so each get() call builds a new
    // fragment.
    super("com.selnenia.techdirect.fragment.base.BaseListFragment", "members/com.selnenia.techdirect.fragment.base.BaseListFragment", false, BaseListFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    accountManager = (Binding<AccountManager>) linker.requestBinding("android.accounts.AccountManager", BaseListFragment.class, getClass().getClassLoader());
    tokenProvider = (Binding<TokenProvider>) linker.requestBinding("com.selnenia.techdirect.account.TokenProvider", BaseListFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Nothing goes into getBindings because get() uses the no-argument constructor; both bindings
    // serve field injection only.
    injectMembersBindings.add(accountManager);
    injectMembersBindings.add(tokenProvider);
  }

  @Override
  public BaseListFragment get() {
    BaseListFragment result = new BaseListFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BaseListFragment object) {
    // Requires attach to have run, since before that both binding fields are null.
    object.accountManager = accountManager.get();
    object.tokenProvider = tokenProvider.get();
  }

}
