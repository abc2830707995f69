/*
 * Injects the API service and token provider into any CommonJob, then passes the object on to the
 * binding for the queue library's Job members. attach resolves the three bindings from the Linker
 * by key and must run before injectMembers. getDependencies lists them all as members-injection
 * dependencies and adds nothing to the provision set.
 */
package com.selnenia.techdirect.api.queue;

import com.selnenia.techdirect.account.TokenProvider;
import com.selnenia.techdirect.api.APIService;
import com.path.android.jobqueue.Job;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CommonJob$$InjectAdapter extends Binding<CommonJob> implements MembersInjector<CommonJob> {
  private Binding<APIService> apiService;
  private Binding<TokenProvider> tokenProvider;
  private Binding<Job> supertype;

  public CommonJob$$InjectAdapter() {
    // The null first argument means this binding never constructs a CommonJob; it only injects
    // into one.
    super(null, "members/com.selnenia.techdirect.api.queue.CommonJob", false, CommonJob.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    apiService = (Binding<APIService>) linker.requestBinding("com.selnenia.techdirect.api.APIService", CommonJob.class, getClass().getClassLoader());
    tokenProvider = (Binding<TokenProvider>) linker.requestBinding("com.selnenia.techdirect.account.TokenProvider", CommonJob.class, getClass().getClassLoader());
    // Keyed by Job's members key, so any injectable members the library's Job declares are handled
    // after this class's own.
    supertype = (Binding<Job>) linker.requestBinding("members/com.path.android.jobqueue.Job", CommonJob.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(apiService);
    injectMembersBindings.add(tokenProvider);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(CommonJob object) {
    object.apiService = apiService.get();
    object.tokenProvider = tokenProvider.get();
    supertype.injectMembers(object);
  }
}
