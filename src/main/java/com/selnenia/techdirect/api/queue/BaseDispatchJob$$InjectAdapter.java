/*
 * Fills the injectable fields of a BaseDispatchJob through Dagger's runtime linking. attach looks
 * up one binding per field by its key, and getDependencies reports those bindings so the graph can
 * check that they resolve. injectMembers then copies each binding's value into the job and hands
 * the object to the CommonJob adapter for the inherited fields. attach must run before
 * injectMembers, because the binding fields stay null until then.
 */
package com.selnenia.techdirect.api.queue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;

import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class BaseDispatchJob$$InjectAdapter extends Binding<BaseDispatchJob> implements MembersInjector<BaseDispatchJob> {
  private Binding<Account> account;
  private Binding<AccountManager> accountManager;
  private Binding<ContentResolver> contentResolver;
  private Binding<Gson> gson;
  private Binding<CommonJob> supertype;

  public BaseDispatchJob$$InjectAdapter() {
    // A null provision key with a members key means this binding can only inject into an existing
    // job, never create one.
    super(null, "members/com.selnenia.techdirect.api.queue.BaseDispatchJob", false, BaseDispatchJob.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    account = (Binding<Account>) linker.requestBinding("android.accounts.Account", BaseDispatchJob.class, getClass().getClassLoader());
    accountManager = (Binding<AccountManager>) linker.requestBinding("android.accounts.AccountManager", BaseDispatchJob.class, getClass().getClassLoader());
    contentResolver = (Binding<ContentResolver>) linker.requestBinding("android.content.ContentResolver", BaseDispatchJob.class, getClass().getClassLoader());
    gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", BaseDispatchJob.class, getClass().getClassLoader());
    // Keyed by CommonJob's members key, so injection continues up the class hierarchy.
    supertype = (Binding<CommonJob>) linker.requestBinding("members/com.selnenia.techdirect.api.queue.CommonJob", BaseDispatchJob.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the members-injection set is filled; the getBindings set is left unchanged.
    injectMembersBindings.add(account);
    injectMembersBindings.add(accountManager);
    injectMembersBindings.add(contentResolver);
    injectMembersBindings.add(gson);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(BaseDispatchJob object) {
    // Direct field writes work because the job's fields are package-private and this class sits in
    // the same package.
    object.account = account.get();
    object.accountManager = accountManager.get();
    object.contentResolver = contentResolver.get();
    object.gson = gson.get();
    // Runs after the four own fields are set, so apiService and tokenProvider from CommonJob are
    // filled last.
    supertype.injectMembers(object);
  }
}
