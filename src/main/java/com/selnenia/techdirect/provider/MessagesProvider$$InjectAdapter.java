/*
 * Lets Dagger build and fill MessagesProvider. attach asks the linker for the APIService binding,
 * and getDependencies reports it as a members-injection dependency. get creates an instance with
 * the no-argument constructor and then calls injectMembers, which copies the bound APIService into
 * the provider's apiService field. attach must run before get or injectMembers, because apiService
 * stays null until then.
 */
package com.selnenia.techdirect.provider;

import com.selnenia.techdirect.api.APIService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MessagesProvider$$InjectAdapter extends Binding<MessagesProvider> implements Provider<MessagesProvider>, MembersInjector<MessagesProvider> {
  private Binding<APIService> apiService;

  public MessagesProvider$$InjectAdapter() {
    super("com.selnenia.techdirect.provider.MessagesProvider", "members/com.selnenia.techdirect.provider.MessagesProvider", false, MessagesProvider.class);
  }

  @Override
  public void attach(Linker linker) {
    apiService = (Binding<APIService>) linker.requestBinding("com.selnenia.techdirect.api.APIService", MessagesProvider.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(apiService);
  }

  @Override
  public MessagesProvider get() {
    MessagesProvider result = new MessagesProvider();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MessagesProvider object) {
    object.apiService = apiService.get();
  }

}
